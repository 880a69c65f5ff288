package com.dalretra.book.c000000283824.net;

/**
 * The token that NetService hands to each request; no request of this app sets one yet.
 */
public class AccessToken {
}
