package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalretra.book.c000000283824.model.Session;
import com.dalretra.book.c000000283824.net.NetException;
import com.dalretra.book.c000000283824.net.NetParameters;
import com.dalretra.book.c000000283824.net.Utility;
import com.dalretra.book.c000000283824.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilTest {

	@Test
	public void pagesSliceTheCatalogue() {
		List<Session> sessions = new ArrayList<Session>();
		for (int i = 1; i <= 45; i++) {
			Session session = new Session();
			session.setIndexId(i);
			sessions.add(session);
		}
		assertArrayEquals(new String[] {"1-20", "21-40", "41-45"}, SysUtil.int2PageArray(45, 20));
		assertEquals(2, SysUtil.int2PageArray(40, 20).length);
		assertEquals(0, SysUtil.int2PageArray(0, 20).length);
		assertEquals(1, SysUtil.getSubList(sessions, 1, 20).get(0).getIndexId());
		assertEquals(20, SysUtil.getSubList(sessions, 1, 20).size());
		assertEquals(41, SysUtil.getSubList(sessions, 3, 20).get(0).getIndexId());
		assertEquals(5, SysUtil.getSubList(sessions, 3, 20).size());
		assertTrue(SysUtil.getSubList(sessions, 4, 20).isEmpty());
	}

	@Test
	public void timeFormatGivesHoursMinutesSeconds() {
		assertEquals("01:02:05", SysUtil.timeFormat(3725000));
		assertEquals("00:00:59", SysUtil.timeFormat(59999));
	}

	@Test(expected = NetException.class)
	public void unreachableServerIsNetException() throws Exception {
		Utility.openUrl(null, "http://127.0.0.1:1/cartoonbook/service", "GET", new NetParameters(), null);
	}
}
