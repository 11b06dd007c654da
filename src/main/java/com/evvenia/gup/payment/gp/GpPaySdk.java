/*
 * Runs purchases through the Play Billing client and reports each outcome to the host via
 * IZTLibBase.sendMessage(3, ...). init configures the shared GoogleBillingUtil with two listeners.
 * doPay stores the request and launches a purchase; the purchase listener then matches the
 * returned purchases against that stored request and posts their signed data to a server through
 * verifyGoogle. makeUp runs once setup succeeds and after each doPay: it finds purchased but
 * unacknowledged items of both product types and sends them through verifyGoogle silently (noACK
 * true). The remaining overrides list purchases, restore one product and fetch product details,
 * and each emits analytics events through GpMesgTools.clientBuriedPoint8001.
 */
package com.evvenia.gup.payment.gp;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.http.okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 谷歌支付
 */

public class GpPaySdk extends BasePayStrategy {

	/**
	 * Class name resolved by reflection in onDestroy; if it cannot be loaded, the exception is
	 * swallowed and teardown continues.
	 */
	private static final String NBO_PLUGIN = "com.evvenia.gup.payment.gp.GpNBOUtil";
	public static final String TAG = "GiantSdkPayGP";
	/**
	 * Product-type string passed to billing queries; the request codes "1" (or anything
	 * unrecognised) map to this and "2" maps to TYPE_SUBS.
	 */
	public static final String TYPE_INAPP = "inapp";//商品类型：应用内产品、一次性产品（虚拟物品）
	public static final String TYPE_SUBS = "subs";//商品类型：自动续订商品
	/**
	 * Null until init runs; makeUp checks for null, but the other entry points call it directly,
	 * so init must come first.
	 */
	private GoogleBillingUtil googleBillingUtil = null;

	/**
	 * Created with the object and registered on GoogleBillingUtil in init; receives the results of
	 * purchases launched by doPay.
	 */
	private MyOnPurchaseFinishedListener mOnPurchaseFinishedListener = new MyOnPurchaseFinishedListener();
	/**
	 * Registered in init; its onSetupSuccess starts makeUp once the billing connection is ready.
	 */
	private MyOnStartSetupFinishedListener mOnStartSetupFinishedListener = new MyOnStartSetupFinishedListener();
	/**
	 * Last request given to doPay, replaced on every call, so only the most recent payment is
	 * matched in onPurchaseSuccess; verifyGoogle also takes its appid and the listener falls back
	 * to its order3rd.
	 */
	private GiantPayReq mGiantPayReq;

	public GpPaySdk(Map<String, String> payMesgMap) {
		super(payMesgMap);
	}

	@Override
	public void init(Map<String, String> payMesgMap, Activity activity) {
		super.init(payMesgMap, activity);
		GiantSDKLog.getInstance().i(TAG, "GpPaySdk:GpPaySdk-gppay GpPaySdk");
		// The shared instance from getInstance gets this object's listeners and is bound to the
		// activity; connection setup then reports through mOnStartSetupFinishedListener.
		googleBillingUtil = GoogleBillingUtil.getInstance()
				.setOnPurchaseFinishedListener(mOnPurchaseFinishedListener)
				.setOnStartSetupFinishedListener(mOnStartSetupFinishedListener)
				.build(activity);
	}

	@Override
	public void onDestroy() {
		// Each teardown step has its own try, so a failure in the reflective call does not prevent
		// endConnection.
		try {
			ReflectUtils reflectUtils = ReflectUtils.reflect(NBO_PLUGIN);
			reflectUtils.method("getInstance").method("onDestroy");
		} catch (Exception e) {
		}
		try {
			googleBillingUtil.endConnection();
		} catch (Exception e) {
		}
	}


	/**
	 * 支付
	 */
	@Override
	public void doPay(GiantPayReq payReq) {

		// Stored before anything else because the purchase listener, which fires later, reads
		// product id and order3rd from this field.
		this.mGiantPayReq = payReq;
		GiantSDKLog.getInstance().i(TAG, "GpPaySdk:doPay--gppay dopay");
		try {
			String productTypeFromReq = payReq.getProductType();
			//没传productType 去payinfo里找找
			if (TextUtils.isEmpty(productTypeFromReq)) {
				try {
					JSONObject payInfo = payReq.getPayInfo().getJsonExtra();
					if (payInfo != null && payInfo.has("productType")) {
						productTypeFromReq = payInfo.optString("productType");
						payReq.setProductType(productTypeFromReq);
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			String productId = mGiantPayReq.getProductId();
			try {
				JSONObject extra = new JSONObject();
				extra.put("product_id", productId);
				extra.put("product_type", productTypeFromReq);
				// Analytics "start" event carrying product id and type; its failure is logged and
				// ignored so payment proceeds.
				GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("google支付", "开始"), "doPay", mGiantPayReq.getOrder3rd(), extra);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			String order3rd = mGiantPayReq.getOrder3rd();
			// Without order3rd there is nothing to tie the purchase to, so the host gets errcode 5
			// with msgcode "1" and no billing call is made.
			if (TextUtils.isEmpty(order3rd)) {
				ZTMessage msg = new ZTMessage();
				msg.errcode = 5;
				msg.put("msgcode", "1");
				IZTLibBase.getInstance().sendMessage(3, msg);
				try {
					GpMesgTools.clientBuriedPoint8001(-1, "orderId is null|" + payReq.getPayInfo().toString(), "doPay", "");
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				return;
			}
			// "2" launches a subscription; "1", empty or any other value launches an in-app
			// purchase, since both remaining branches make the same call.
			if (TextUtils.equals("2", productTypeFromReq)) {//订阅商品
				googleBillingUtil.purchaseSubs(activity, productId, order3rd, mGiantPayReq.getPayInfo().getOpenid());
			} else if (TextUtils.equals("1", productTypeFromReq)) {//内购商品
				googleBillingUtil.purchaseInApp(activity, productId, order3rd, mGiantPayReq.getPayInfo().getOpenid());
			} else {//内购商品
				googleBillingUtil.purchaseInApp(activity, productId, order3rd, mGiantPayReq.getPayInfo().getOpenid());
			}
			// After the purchase flow is launched, makeUp re-queries unacknowledged purchases; it
			// does nothing while billing is not ready.
			makeUp(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 校验google的订单
	 * @param orderId
	 * @param signtureData
	 * @param signture
	 * @param noACK
	 */
	private void verifyGoogle(String orderId, String signtureData, String signture, String purchaseToken, String currencyCode, String amount, boolean noACK) {
		// Game code defaults to the user-info "game_id" and is replaced by the request's appid
		// when one is set; it becomes the last path segment of the notify URL.
		String game_code = IZTLibBase.getUserInfo().get("game_id");
		try {
			if (mGiantPayReq != null && !TextUtils.isEmpty(mGiantPayReq.getAppid())) {
				game_code = mGiantPayReq.getAppid();
			} else {
				GiantSDKLog.getInstance().i(TAG, "GpPaySdk:verifyGoogle-mGiantPayReq is null");
			}
		} catch (Throwable error) {
			error.printStackTrace();
		}
		// An empty order id stops verification after an analytics event; no message reaches the
		// host even when noACK is false.
		if (TextUtils.isEmpty(orderId)) {
			GpMesgTools.clientBuriedPoint8001(-1, "orderId is null|" + signtureData + "|" + signture + "|" + noACK, "verifyGoogle", "");
			return;
		}
		// For a game code "10" the URL is CONFIG_V4_CREATE_ORDER_URL +
		// "/service/notify/google/10".
		String url = ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/notify/google/" + game_code;
		Map<String, Object> param = new HashMap<>(16);
		param.put("order_id", orderId);
		param.put("signture", signture);
		param.put("signtureData", signtureData);

		// Currency and amount may be empty strings when price lookup did not match or threw; the
		// amount is the billing library's micros value, so a price of 0.99 arrives as "990000".
		param.put("currency", currencyCode);
		param.put("amount", amount);

		param.put("device_udid", ZTDeviceUtil.getDeviceUdid(activity));

		((ZTPostBuilder) ((ZTPostBuilder) ZTHttpService.post()
				.url(url))
				.addParams(param))
				.addHeader(ZTDeviceUtil.requestHeader())
				.enqueue(new ZTDefaultAsynCallback() {
			/**
			 * 下单服务器异常
			 *
			 * @param errCode
			 * @param errMsg
			 */
			@Override
			public void onServerFailure(int errCode, String errMsg) {
				super.onServerFailure(errCode, errMsg);
				GiantSDKLog.getInstance().i(TAG, "GpPaySdk:onServerFailure-" + errCode + "---" + errMsg + "---isFromDb:" + noACK);
				// Background recoveries (noACK true) stop here, so the host only hears about
				// failures of purchases it started.
				if (noACK) {
					return;
				}
				try {
					// A JSON error body is forwarded as the message payload; a non-JSON body falls
					// into the catch, which sends a bare errcode -1.
					JSONObject jsonObject = new JSONObject(errMsg);
					ZTMessage msg = new ZTMessage();
					msg.errcode = -1;
					msg.setJson_obj(jsonObject);
					IZTLibBase.getInstance().sendMessage(3, msg);
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						ZTMessage msg = new ZTMessage();
						msg.errcode = -1;
						IZTLibBase.getInstance().sendMessage(3, msg);
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			}

			/**
			 * 网络错误
			 *
			 * @param e
			 */
			@Override
			public void onNetFailure(Throwable e) {
				super.onNetFailure(e);
				GiantSDKLog.getInstance().i(TAG, "GpPaySdk:onNetFailure----isFromDb:" + noACK);
				sendMessage(noACK);
			}

			@Override
			public void onSuccess(Response response, ZTHttpBaseBean entity) {
				super.onSuccess(response, entity);
				String rawResponse = entity.rawResponse;
				GiantSDKLog.getInstance().i(TAG, "GpPaySdk:onSuccess----isFromDb:" + noACK);
				try {
					JSONObject jsonObject = new JSONObject(rawResponse);
					int code = jsonObject.getInt("code");
					// Codes 0 and 255 both count as verified; the purchase is consumed only when
					// the response carries product_type 1, so subscriptions are never consumed
					// here.
					if (code == 0 || code == 255) {
						if (jsonObject.has("product_type")) {
							int type = jsonObject.getInt("product_type");
							if (type == 1) {
								if (googleBillingUtil != null) {
									googleBillingUtil.consumeAsync(purchaseToken);
								}
							}
						}
						// The return comes after consumeAsync so that recovered one-time purchases
						// are still consumed while the host is not notified.
						if (noACK) {
							return;
						}
						ZTMessage msg = new ZTMessage();
						msg.errcode = 0;
						msg.setJson_obj(jsonObject);
						IZTLibBase.getInstance().sendMessage(3, msg);
					} else {
						// Any other response code, or an unparsable body caught below, becomes
						// errcode -1 unless noACK is set.
						sendMessage(noACK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(noACK);
				}
			}

			// Shared failure path for the callbacks; a recovery call (isFromDB true) produces no
			// host message.
			private void sendMessage(boolean isFromDB) {
				if (isFromDB) {
					return;
				}
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				IZTLibBase.getInstance().sendMessage(3, msg);
			}
		});


	}

	/**
	 * 将购买历史记录还原游戏
	 */
	@Override
	public void makeUp(Map<String, String> messageMap) {
		super.makeUp(messageMap);
		// Both queries run only when the connection is ready; otherwise the call just logs and
		// returns.
		if (googleBillingUtil != null && googleBillingUtil.isBillingReady()) {
			GiantSDKLog.getInstance().i(TAG, "GpPaySdk:makeUp-");
			try {
				// One query per product type; each result goes to makeOrder with the type it was
				// queried with, whatever its response code.
				googleBillingUtil.getPaidList(TYPE_INAPP, new PurchasesResponseListener() {

					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						GiantSDKLog.getInstance().i(TAG, "GpPaySdk:makeUp-onQueryPurchasesResponse " + billingResult.getResponseCode());
						makeOrder(purchases, TYPE_INAPP);
					}

				});
				googleBillingUtil.getPaidList(TYPE_SUBS, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						GiantSDKLog.getInstance().i(TAG, "GpPaySdk:makeUp-onQueryPurchasesResponse " + billingResult.getResponseCode());
						makeOrder(purchases, TYPE_SUBS);
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			GiantSDKLog.getInstance().i(TAG, "GpPaySdk:makeUp-skip, billing not ready");
		}
	}

	/**
	 * 生成漏单订单
	 *
	 * @param purchases
	 * @param SKUTYPE
	 */
	private void makeOrder(List<Purchase> purchases, String SKUTYPE) {
		try {
			// A null or empty purchase list ends the call without any output.
			if (purchases == null || purchases.isEmpty()) {
				return;
			}
			int size = purchases.size();
			for (int i = 0; i < size; i++) {
				final Purchase purchase = purchases.get(i);
				// Only purchased, not yet acknowledged items are replayed; pending or acknowledged
				// ones are skipped, and only the first product id of each purchase is used.
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
					QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
							.setProductId(purchase.getProducts().get(0)).setProductType(SKUTYPE).build();
					List<QueryProductDetailsParams.Product> products = new ArrayList<>();
					products.add(product);

					// Each qualifying purchase gets its own product-details query so its price can
					// be attached before verification.
					GoogleBillingUtil.getInstance().querySkuDetailsAsync(products, new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
							List<ProductDetails> list = queryProductDetailsResult.getProductDetailsList();
							JSONArray unfetchedProducts = GpMesgTools.toUnfetchedArray(queryProductDetailsResult.getUnfetchedProductList());
							if (unfetchedProducts.length() > 0) {
								GiantSDKLog.getInstance().i(TAG, "makeOrder queryProductDetails unfetched: " + unfetchedProducts);
							}
							// If the query fails or returns no details, this purchase is not
							// verified now; it stays unacknowledged and qualifies again on the
							// next makeUp.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
									&& list != null && !list.isEmpty()) {
								ProductDetails currSkuDetails = list.get(0);
								String currency = "";
								String amountMicros = "";
								try {
									// Price is filled only when the returned product matches the
									// purchase; otherwise verification still goes out with empty
									// currency and amount.
									if (currSkuDetails != null && TextUtils.equals(currSkuDetails.getProductId(), purchase.getProducts().get(0))) {
										try {
											if (TextUtils.equals(currSkuDetails.getProductType(), TYPE_SUBS)) {
												// Subscriptions take the currency and micros of the
												// first pricing phase of the first offer; one-time
												// products use the one-time offer details.
												currency = currSkuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
												amountMicros = currSkuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() + "";
											} else if (TextUtils.equals(currSkuDetails.getProductType(), TYPE_INAPP)) {
												currency = currSkuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
												amountMicros = currSkuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() + "";
											}
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
									verifyGoogle(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken(), currency, amountMicros, true);
								} catch (Throwable error) {
									error.printStackTrace();
								}
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取购买列表用来产生订单
	 */
	@Override
	public void getPaidList(final Map<String, String> messageMap) {
		// Defaults to in-app; only a productType of "2" switches to subscriptions.
		String SKUTYPE = "inapp";
		try {
			JSONObject extra = new JSONObject();
			if (messageMap != null) {
				String productType = messageMap.get("productType");
				GpMesgTools.putOpt(extra, "product_type", productType);
				String is_history_async = messageMap.get("isHistoryAsync");
				GpMesgTools.putOpt(extra, "is_history_async", is_history_async);
			}
			// Analytics start event records the requested product type and history flag when a map
			// is given.
			GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("查询购买交易", "开始"), "getPaidList", "", extra);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}


		try {
			// A null messageMap throws here and is caught, leaving SKUTYPE as inapp.
			String productType = messageMap.get("productType");
			if (TextUtils.equals("2", productType)) {//订阅商品
				SKUTYPE = TYPE_SUBS;
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		try {
			if (messageMap != null) {
				// The "isHistoryAsync" = "1" option is only logged; the same current-purchase
				// query is used either way.
				if (messageMap.containsKey("isHistoryAsync") && "1".equals(messageMap.get("isHistoryAsync"))) {
					GiantSDKLog.getInstance().i(TAG, "GpPaySdk:getPaidList-isHistoryAsync not supported in v8+, fallback to queryPurchasesAsync");
				}
			}
			final String finalSKUTYPE = SKUTYPE;
			// A false return means the query was not dispatched; the host then receives
			// sendQueryPurchasesMsg(null) so it gets an answer either way.
			boolean queued = googleBillingUtil.getPaidList(SKUTYPE, new PurchasesResponseListener() {

				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
					try {
						GiantSDKLog.getInstance().i(TAG, "GpPaySdk:getPaidList-onQueryPurchasesResponse");
						// Raw purchase list goes to the host regardless of the response code,
						// before the analytics event.
						GpMesgTools.sendQueryPurchasesMsg(purchases);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					try {
						JSONObject extra = new JSONObject();
						extra.put("product_type", finalSKUTYPE);
						GpMesgTools.putBillingResult(extra, billingResult);
						int purchaseSize = purchases != null ? purchases.size() : 0;
						// OK becomes errCode 0 with the purchase count as detail, so three
						// purchases log "完成" with "3"; any other code becomes -1 with the failure
						// detail.
						int errCode = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? 0 : -1;
						String msg = errCode == 0
								? GpMesgTools.buriedMsg("查询购买交易", "完成", String.valueOf(purchaseSize))
								: GpMesgTools.buriedMsg("查询购买交易", "失败", GpMesgTools.billingFailDetail(billingResult));
						GpMesgTools.clientBuriedPoint8001(errCode, msg, "getPaidList", "", extra);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}

			});
			if (!queued) {
				GpMesgTools.sendQueryPurchasesMsg(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据商品ID获取购买列表用来产生订单
	 */
	@Override
	public void getAlreadyPayList(final Map<String, String> messageMap) {
		String SKUTYPE = "inapp";
		try {
			JSONObject extra = new JSONObject();
			if (messageMap != null) {
				GpMesgTools.putOpt(extra, "product_id", messageMap.get("productId"));
				GpMesgTools.putOpt(extra, "product_type", messageMap.get("productType"));
			}
			GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("调用恢复购买", "开始"), "getAlreadyPayList", "", extra);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}


		// The analytics start event is sent first; a null map then ends the call with an error log
		// and no host message.
		if (messageMap == null) {
			GiantSDKLog.getInstance().e(TAG, "GpPaySdk:getAlreadyPayList-查看 getAlreadyPayList接口对接文档，传入相关参数...");
			return;
		}
		try {
			String productType = messageMap.get("productType");
			if (TextUtils.equals("2", productType)) {//订阅商品
				SKUTYPE = TYPE_SUBS;
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Final copy is captured by the callback and compared against each purchase's first
		// product id.
		final String productId = messageMap.get("productId");
		GiantSDKLog.getInstance().i(TAG, "GpPaySdk:getAlreadyPayList-查看 getAlreadyPayList接口对接文档，传入相关参数..." + productId);
		try {
			final String finalSKUTYPE = SKUTYPE;
			googleBillingUtil.getPaidList(SKUTYPE, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
					Purchase alreadyPurchase = null;
					try {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
							// The first purchase whose first product equals productId is taken,
							// without checking its purchase state; a null productId throws into
							// the catch and is treated as no match.
							for (Purchase purchase : purchases) {
								if (productId.equals(purchase.getProducts().get(0))) {//有购买过才能恢复
									alreadyPurchase = purchase;
									break;
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					try {
						JSONObject extra = new JSONObject();
						extra.put("product_id", productId);
						extra.put("product_type", finalSKUTYPE);
						GpMesgTools.putBillingResult(extra, billingResult);
						int errCode = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? 0 : -1;
						String msg;
						// Billing failure logs -1 with its detail; OK with a match logs 0 with
						// "1"; OK without a match logs -1 "not purchased".
						if (errCode != 0) {
							msg = GpMesgTools.buriedMsg("调用恢复购买", "失败", GpMesgTools.billingFailDetail(billingResult));
						} else if (alreadyPurchase != null) {
							msg = GpMesgTools.buriedMsg("调用恢复购买", "完成", "1");
						} else {
							msg = GpMesgTools.buriedMsg("调用恢复购买", "失败", "未购买过该产品");
							errCode = -1;
						}
						GpMesgTools.clientBuriedPoint8001(errCode, msg, "getAlreadyPayList", "", extra);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					try {
						if (alreadyPurchase != null) {
							// A matched purchase is handed to GpMakeUpOrder with its signature,
							// original JSON and token, together with the caller's map.
							new GpMakeUpOrder().payQuadaNia(activity, messageMap, IZTLibBase.getInstance(),
									alreadyPurchase.getSignature(), alreadyPurchase.getOriginalJson(),
									alreadyPurchase.getPurchaseToken());
						} else {
							// The "never purchased" reply goes to the host only when the query
							// itself succeeded; a billing failure produces only the analytics
							// event.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("info", "恢复失败，您未购买过该产品");
								jsonObject.put("code", "-1");
								GpMakeUpOrder.sendMsg(jsonObject);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据商品id查询商品详细
	 *
	 * @param messageMap
	 */
	@Override
	public void querySkuDetailsAsync(Map<String, String> messageMap) {
		// A null map returns immediately, so the host receives no details message at all.
		if (messageMap == null) {
			return;
		}
		List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
		String SKUTYPE;
		String productType = messageMap.get("productType");
		String sku_ids = messageMap.get("skus");
		// "1" or any unrecognised value queries in-app products; "2" queries subscriptions.
		if (TextUtils.equals("1", productType)) {//内购商品
			SKUTYPE = TYPE_INAPP;
		} else if (TextUtils.equals("2", productType)) {//订阅商品
			SKUTYPE = TYPE_SUBS;
		} else {
			SKUTYPE = TYPE_INAPP;
		}
		try {
			// "skus" must be a JSON array string, so ["a","b"] yields two products of SKUTYPE; if
			// it is null or not an array, the catch leaves skuList empty and the query is still
			// sent.
			JSONArray skuf = new JSONArray(sku_ids);
			for (int i = 0; i < skuf.length(); i++) {
				skuList.add(QueryProductDetailsParams.Product.newBuilder()
						.setProductId(skuf.getString(i)).setProductType(SKUTYPE).build());
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		final String finalSKUTYPE = SKUTYPE;
		boolean queued = googleBillingUtil.querySkuDetailsAsync(skuList, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult
															 billingResult, QueryProductDetailsResult queryProductDetailsResult) {
				List<ProductDetails> skuDetailsList =
						queryProductDetailsResult.getProductDetailsList();
				JSONArray unfetchedProducts = GpMesgTools.toUnfetchedArray(queryProductDetailsResult.getUnfetchedProductList());
				if (unfetchedProducts.length() > 0) {
					GiantSDKLog.getInstance().i(TAG, "querySkuDetailsAsync unfetched: " + unfetchedProducts);
				}
				// The host receives details with code 0 whenever the result is OK and the list is
				// non-null, even if it is empty or some ids were unfetched; otherwise it receives
				// null with the billing code.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
						&& skuDetailsList != null) {
					GiantSDKLog.getInstance().d(TAG, "GpPaySdk:querySkuDetailsAsync-onSkuDetailsResponse" + skuDetailsList.toString());
					GpMesgTools.sendSkuDetatilsMsg(skuDetailsList, finalSKUTYPE, 0);
				} else {
					GiantSDKLog.getInstance().d(TAG, "GpPaySdk:querySkuDetailsAsync-onSkuDetailsResponse" + billingResult.getResponseCode());
					GpMesgTools.sendSkuDetatilsMsg(null, finalSKUTYPE, billingResult.getResponseCode());
				}
				try {
					JSONObject extra = new JSONObject();
					extra.put("product_type", finalSKUTYPE);
					extra.put("sku_ids", sku_ids);
					GpMesgTools.putBillingResult(extra, billingResult);
					if (unfetchedProducts.length() > 0) {
						extra.put("unfetched", unfetchedProducts);
					}
					int detailSize = skuDetailsList != null ? skuDetailsList.size() : 0;
					boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
					boolean hasUnfetched = unfetchedProducts.length() > 0;
					String msg;
					int errCode;
					// Analytics are stricter than the host message: with two ids of which one is
					// unfetched, the host gets one detail with code 0 while analytics log -1.
					if (ok && !hasUnfetched && detailSize > 0) {
						msg = GpMesgTools.buriedMsg("查询商品", "完成", String.valueOf(detailSize));
						errCode = 0;
					} else {
						msg = GpMesgTools.buriedMsg("查询商品", "失败", GpMesgTools.queryProductFailDetail(billingResult, unfetchedProducts));
						errCode = -1;
					}
					GpMesgTools.clientBuriedPoint8001(errCode, msg, "querySkuDetailsAsync", "", extra);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		});
		// When the query was not dispatched, the host gets null details with -1, and analytics
		// record that the service is not connected.
		if (!queued) {
			GpMesgTools.sendSkuDetatilsMsg(null, finalSKUTYPE, -1);
			try {
				JSONObject extra = new JSONObject();
				extra.put("product_type", finalSKUTYPE);
				extra.put("sku_ids", sku_ids);
				GpMesgTools.clientBuriedPoint8001(-1,
						GpMesgTools.buriedMsg("查询商品", "失败", "服务未连接"), "querySkuDetailsAsync", "", extra);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	/**
	 * 购买监听回调
	 */
	private class MyOnPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener {

		@Override
		public void onPurchaseSuccess(List<Purchase> purchases) {
			try {
				GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onPurchaseSuccess-" + purchases);
				if (purchases == null || purchases.isEmpty()) {
					return;
				}
				if (mGiantPayReq == null) {
					GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onPurchaseSuccess-mGiantPayReq is null, skip");
					return;
				}
				for (int i = 0; i < purchases.size(); i++) {
					Purchase purchase = purchases.get(i);
					if (purchase.getProducts().get(0).equals(mGiantPayReq.getProductId())) {
						//说明可验证的数据都到了，可以调取服务器接口了
						String original = purchase.getOriginalJson();
						String signature = purchase.getSignature();
						String verifyToken = purchase.getPurchaseToken();
						String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
						String currencyCode = "";
						String amountMicros = "";
						// Price is read from the util's current product details only when that
						// product matches the purchase; otherwise currency and amount stay empty.
						if (TextUtils.equals(GoogleBillingUtil.getInstance().getCurrSkuDetails().getProductId(), purchase.getProducts().get(0))) {
							try {
								if (TextUtils.equals(GoogleBillingUtil.getInstance().getCurrSkuDetails().getProductType(), TYPE_SUBS)) {
									currencyCode = GoogleBillingUtil.getInstance().getCurrSkuDetails().getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
									amountMicros = GoogleBillingUtil.getInstance().getCurrSkuDetails().getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() + "";
								} else if (TextUtils.equals(GoogleBillingUtil.getInstance().getCurrSkuDetails().getProductType(), TYPE_INAPP)) {
									currencyCode = GoogleBillingUtil.getInstance().getCurrSkuDetails().getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
									amountMicros = GoogleBillingUtil.getInstance().getCurrSkuDetails().getOneTimePurchaseOfferDetails().getPriceAmountMicros() + "";
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						if (TextUtils.isEmpty(orderId)) {
							orderId = mGiantPayReq.getOrder3rd();
						}
						verifyGoogle(orderId, original, signature, verifyToken, currencyCode, amountMicros, false);
					}
				}
			} catch (Throwable throwable) {
				GiantSDKLog.getInstance().i(TAG, "GpPaySdk:onPurchaseSuccess error:" + throwable.getMessage());
				throwable.printStackTrace();
			}
		}

		@Override
		public void onPurchaseFail(int code) {
			GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onPurchaseFail-" + code);
			ZTMessage msg = new ZTMessage();
			msg.errcode = code;
			IZTLibBase.getInstance().sendMessage(3, msg);
		}

		@Override
		public void onPurchaseError() {
			GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onPurchaseError-");
			ZTMessage msg = new ZTMessage();
			msg.errcode = -1;
			IZTLibBase.getInstance().sendMessage(3, msg);
		}

	}

	/**
	 * 监听初始化之后的情况
	 */
	private class MyOnStartSetupFinishedListener implements GoogleBillingUtil.OnStartSetupFinishedListener {

		@Override
		public void onSetupSuccess() {
			makeUp(null);
			GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onSetupSuccess-");
			GiantSDKLog.getInstance().d(GpPaySdk.TAG, "google支付-请检查：\n1.测试时手机需要翻墙\n" +
					"2.测试时必须配置 Google 账号\n" +
					"3.测试时 APK 必须 签名、package name 、version code、version name 与后台保证一致\n" +
					"4.测试机必须包含 Google 相关服务，最好使用 Nexus 设备进行测试，保证 Google 服务完整\n" +
					"5.测试时账号必须绑定 visa、mastercard、american、express 之一的信用卡\n" +
					"6.测试前必须将包上传至 Google 后台, beta、alpha 为测试环境\n" +
					"7.支付时需要在 Googole 后台配置商品信息");
		}

		@Override
		public void onSetupFail(int code) {
			// Code 5 returns after a single info log and skips the checklist; no setup failure
			// sends anything to the host.
			if (code == 5) {
				GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onSetupFail-skip code=5, auto reconnect in progress");
				return;
			}
			GiantSDKLog.getInstance().i(GpPaySdk.TAG, "GpPaySdk:onSetupFail-" + code);
			GiantSDKLog.getInstance().d(GpPaySdk.TAG, "google支付-请检查：\n1.测试时手机需要翻墙\n" +
					"2.测试时必须配置 Google 账号\n" +
					"3.测试时 APK 必须 签名、package name 、version code、version name 与后台保证一致\n" +
					"4.测试机必须包含 Google 相关服务，最好使用 Nexus 设备进行测试，保证 Google 服务完整\n" +
					"5.测试时账号必须绑定 visa、mastercard、american、express 之一的信用卡\n" +
					"6.测试前必须将包上传至 Google 后台, beta、alpha 为测试环境\n" +
					"7.支付时需要在 Googole 后台配置商品信息");
		}

		@Override
		public void onSetupError() {
			// Logged at error level, followed by the same checklist; the host is not notified.
			GiantSDKLog.getInstance().e(GpPaySdk.TAG, "GpPaySdk:onSetupError-");
			GiantSDKLog.getInstance().d(GpPaySdk.TAG, "google支付-请检查：\n1.测试时手机需要翻墙\n" +
					"2.测试时必须配置 Google 账号\n" +
					"3.测试时 APK 必须 签名、package name 、version code、version name 与后台保证一致\n" +
					"4.测试机必须包含 Google 相关服务，最好使用 Nexus 设备进行测试，保证 Google 服务完整\n" +
					"5.测试时账号必须绑定 visa、mastercard、american、express 之一的信用卡\n" +
					"6.测试前必须将包上传至 Google 后台, beta、alpha 为测试环境\n" +
					"7.支付时需要在 Googole 后台配置商品信息");
		}
	}

}
