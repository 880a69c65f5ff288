/*
 * Wraps each server operation as a method that puts the operation name under "m" plus its fields
 * into a NetParameters list. It sends that list to NetService.SERVER through the shared NetService
 * instance, logs the raw response and returns it unparsed. Product, opus and channel ids come from
 * string resources of the context given to the constructor. orderAuth and getProductList take the
 * msisdn from CartoonBookApplication's current user instead of a parameter. Failures reach the
 * caller as NetException thrown by the request.
 */
package com.dalretra.book.c000000283824.net;

import android.content.Context;

import com.dalretra.book.c000000283824.CartoonBookApplication;
import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.util.MdspUtil;
import com.dalretra.book.c000000283824.util.Tool;

public class NetApis {

	private NetService mNetService;
	private Context mContext;

	public NetApis(Context context) {
		mNetService = NetService.getInstance();
		mContext = context;

	}

	/**
	 * Sends the phone number under "msisdn" together with the three-yuan and five-yuan product
	 * ids, the opus id and the channel id.
	 */
	public String authenticateUser(String phoneNum, String password)
			throws NetException {

		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "authenticateUser");
		nParameters.add("msisdn", phoneNum);
		// The plain password is replaced by MdspUtil.sha256Encode's result before it is added, so
		// only that value goes into the request; the log line below includes the phone number but
		// not the password.
		password = MdspUtil.sha256Encode(password);
		nParameters.add("password", password);
		nParameters.add("thProductID", mContext.getResources().getString(R.string.three_yuan_product_id));
		nParameters.add("fiProductID", mContext.getResources().getString(R.string.five_yuan_product_id));
		nParameters.add("opusID", mContext.getResources().getString(R.string.opus_code));
		nParameters.add("channelID",mContext.getResources().getString(R.string.channel_id));

		// The only request in this class sent with POST; every other method uses GET.
		String response = mNetService.request(mContext, url, nParameters, "POST");

		Tool.printLog("authenticateUser:" + response + "phoneNum:" + phoneNum);

		return response;
	}

	/**
	 * 获取单个开博内容
	 * 
	 * @throws NetException
	 */
	public String getOpusContent(String opusId) throws NetException {
		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "viewContent");
		nParameters.add("contentCode", opusId);

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("getOpuscontent:" + response + "opusId:" + opusId);

		return response;
	}

	/**
	 * The type argument goes out as "type" and appears in the log as orderType; isplayURL is
	 * forwarded under its own name.
	 */
	public String subscribeProduct(String msisdn, String productID,
			String isplayURL, String contentCode,
			String type) throws NetException {
		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "subscribeProduct");
		nParameters.add("msisdn", msisdn);
		nParameters.add("isplayURL", isplayURL);
		nParameters.add("productID", productID);
		nParameters.add("contentCode", contentCode);
		nParameters.add("opusID", mContext.getResources().getString(R.string.opus_code));
		nParameters.add("channelID", mContext.getResources().getString(R.string.channel_id));
		nParameters.add("type", type);

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("subscribeProduct:" + response + "msisdn:" + msisdn
				+ "productID:" + productID + "contentCode:" + contentCode + "orderType:"
				+ type);

		return response;
	}

	/**
	 * Same fields as subscribeProduct apart from contentCode and isplayURL, which are not sent.
	 */
	public String unsubscribeProduct(String msisdn, String productID,
			String type) throws NetException {
		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "unsubscribeProduct");
		nParameters.add("msisdn", msisdn);
		nParameters.add("productID", productID);
		nParameters.add("opusID", mContext.getResources().getString(R.string.opus_code));
		nParameters.add("channelID", mContext.getResources().getString(R.string.channel_id));
		nParameters.add("type", type);

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("unsubscribeProduct:" + response + "msisdn:" + msisdn
				+ "productID:" + productID + "orderType:" + type);

		return response;
	}

	/**
	 * 点播鉴权
	 * 
	 * @throws NetException
	 */
	public String orderAuth(String contentCode) throws NetException {
		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "authSubscription");
		nParameters.add("msisdn", CartoonBookApplication.getInstance()
				.getCurrentUserMsisdn());
		nParameters.add("contentCode", contentCode);
		nParameters.add("thProductID", mContext.getResources().getString(R.string.three_yuan_product_id));
		nParameters.add("fiProductID", mContext.getResources().getString(R.string.five_yuan_product_id));
		nParameters.add("opusID", mContext.getResources().getString(R.string.opus_code));
		nParameters.add("channelID",
				mContext.getResources().getString(R.string.channel_id));

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("authSubscription:" + response + "msisdn:"
				+ CartoonBookApplication.getInstance().getCurrentUserMsisdn()
				+ "contentCode:" + contentCode + "channelID:"
				+ mContext.getResources().getString(R.string.channel_id));

		return response;
	}

	/**
	 * Calls the server operation "retrievePassword" with only the phone number.
	 */
	public String getVerifyCode(String phoneNum) throws NetException {

		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "retrievePassword");
		nParameters.add("msisdn", phoneNum);

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("retrievePassword:" + response + "msisdn:" + phoneNum);

		return response;
	}

	/**
	 * Calls the server operation "sendSms", passing the code argument as "validateCode".
	 */
	public String getPassword(String phoneNum, String code)
			throws NetException {

		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "sendSms");
		nParameters.add("msisdn", phoneNum);
		nParameters.add("validateCode", code);

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("getPassword:" + response + "msisdn:" + phoneNum);

		return response;
	}

	/**
	 * Calls "getPkgQuotaCountList" with the current user's msisdn and the two product ids, but
	 * without the opus or channel ids.
	 */
	public String getProductList() throws NetException {

		String url = NetService.SERVER;
		NetParameters nParameters = new NetParameters();
		nParameters.add("m", "getPkgQuotaCountList");
		nParameters.add("msisdn", CartoonBookApplication.getInstance()
				.getCurrentUserMsisdn());
		nParameters.add("thProductID", mContext.getResources().getString(R.string.three_yuan_product_id));
		nParameters.add("fiProductID", mContext.getResources().getString(R.string.five_yuan_product_id));

		String response = mNetService.request(mContext, url, nParameters, "GET");

		Tool.printLog("getProductList:" + response);

		return response;
	}

}
