/*
 * Tracks which in-app products are owned and their displayed prices, with shared preferences as
 * the store the getters read. The singleton constructor sets fallback prices and false statuses,
 * writes the prices, then binds to the billing service. When the binding connects, owned items and
 * then prices are queried, and the results overwrite the fields and stored values. purchase
 * launches the buy flow, and onActivityResult confirms ownership before recording the bought
 * product and saving all statuses.
 */
package dtt.doulaLaborCoach.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Biller {

	private static final String TAG = Biller.class.getSimpleName();
	private static final String ITEM_SKU_COMPLETE = "complete";
	private static final String ITEM_SKU_PUFF = "puff";
	private static final String ITEM_SKU_SOUNDS = "bgsound";
	private static final String ITEM_SKU_GRAPH = "graph";
	private static final String ITEM_SKU_CUSTOMAUDIO = "customaudio";
	private static final String ITEM_SKU_THETA_SOUNDS = "thetaaudio";
	/**
	 * Request code for startIntentSenderForResult in purchase; onActivityResult ignores every
	 * other code.
	 */
	private static final int ITEMS_SKU_REQUESTCODE = 1001;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; only isOwned
	 * checks it before use.
	 */
	IInAppBillingService sService;
	private ServiceConnection sServiceConnection;
	/**
	 * Created on the first getInstance call; no synchronization is used.
	 */
	private static Biller sBiller = null;
	private static SharedPreferences mSharedPreferences;
	/**
	 * Fallback values: the getters return these only when the matching preference key is absent.
	 */
	private static String mCompletePrice, mCustomAudioPrice, mPuffPrice, mSoundsPrice, mGraphPrice, mThetaAudioPrice;
	private static boolean mIsCompleteBought, mIsCustomAudioBought, mIsPuffBought, mIsSoundsBought, mIsGraphBought, mIsThetaAudioBought;

	public static Biller getInstance() {
		if (sBiller == null) {
			sBiller = new Biller();
		}
		return sBiller;
	}

	/**
	 * Order matters: fields get fallback values, prices are written to preferences, and only then
	 * is the service bound. Its answers arrive later through onServiceConnected.
	 */
	private Biller() {
		mSharedPreferences = DoulaApplication.getContext().getSharedPreferences("PREFERENCE_FILE", 0);

		// Statuses are reset only in memory here and not saved, so statuses saved in an earlier
		// run stay in preferences until the service reports again.
		setDefaults();
		// Writes the fallback prices over any stored ones, so the price getters show them until
		// getSkuPrices succeeds.
		saveProductPrices();

		sServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				sService = null;
				Log.d(TAG, "Service is: " + sService);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Once bound, owned items are read first and then prices, each as a synchronous
				// binder call.
				sService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
				getSkuStatuses();
				getSkuPrices();
				Log.d(TAG, "Service is: " + sService);
			}
		};
		startBillingSetup();
	}

	private void setDefaults() {
		mThetaAudioPrice = DoulaApplication.getContext().getString(R.string.app_price_puff_fake_price);
		mCustomAudioPrice = DoulaApplication.getContext().getString(R.string.app_price_puff_fake_price);
		mCompletePrice = DoulaApplication.getContext().getString(R.string.app_price_complete_fake_price);
		mPuffPrice = DoulaApplication.getContext().getString(R.string.app_price_puff_fake_price);
		mSoundsPrice = DoulaApplication.getContext().getString(R.string.app_price_puff_fake_price);
		mGraphPrice = DoulaApplication.getContext().getString(R.string.app_price_graph_fake_price);


		mIsCustomAudioBought = false;
		mIsCompleteBought = false;
		mIsPuffBought = false;
		mIsSoundsBought = false;
		mIsGraphBought = false;
		mIsThetaAudioBought = false;
	}

	/**
	 * Binding is asynchronous; BIND_AUTO_CREATE starts the service if needed, and the result
	 * arrives through sServiceConnection.
	 */
	void startBillingSetup() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		DoulaApplication.getContext().bindService(serviceIntent, sServiceConnection, Context.BIND_AUTO_CREATE);
	}


	void saveProductPrices() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("PRICE_COMPLETE", mCompletePrice);
		editor.putString("PRICE_PUFF", mPuffPrice);
		editor.putString("PRICE_SOUNDS", mSoundsPrice);
		editor.putString("PRICE_GRAPH", mGraphPrice);
		editor.putString("PRICE_THETA", mThetaAudioPrice);
		editor.putString("PRICE_CUSTOM_AUDIO", mCustomAudioPrice);

		// apply() writes to disk in the background, while the in-memory preference values the
		// getters read change at once.
		editor.apply();
		Log.d(TAG, "Updated all prices");
	}

	void saveProductStatuses() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("STATUS_COMPLETE", mIsCompleteBought);
		editor.putBoolean("STATUS_PUFF", mIsPuffBought);
		editor.putBoolean("STATUS_SOUNDS", mIsSoundsBought);
		editor.putBoolean("STATUS_GRAPH", mIsGraphBought);
		editor.putBoolean("STATUS_THETA", mIsThetaAudioBought);

		editor.putBoolean("STATUS_CUSTOM_AUDIO", mIsCustomAudioBought);
		editor.apply();
		Log.d(TAG, "Updated all statuses");
	}

	/**
	 * Unbinds only while a service object is held; onServiceDisconnected clears it.
	 */
	void disposeBilling() {
		if (sService != null) {
			DoulaApplication.getContext().unbindService(sServiceConnection);
		}
	}

	public void getSkuStatuses() {
		Bundle ownedItems = null;
		try {
			// Billing API version 3, type "inapp", and a null continuation token, so only the
			// first page of owned items is read.
			ownedItems = sService.getPurchases(3, DoulaApplication.getContext().getPackageName(), "inapp", null);
			getSkuStatusesDetails(ownedItems);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on response code 0. Each owned SKU sets the first flag whose SKU text it contains,
	 * checked in the order listed, e.g. an owned "complete_upgrade" sets only the complete flag.
	 * Flags are only set to true here, never cleared, and all six are saved afterwards.
	 */
	private void getSkuStatusesDetails(Bundle forDetails) {
		int response = forDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> ownedSkus = forDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			if (ownedSkus != null && ownedSkus.size() != 0) {
				for (int i = 0; i < ownedSkus.size(); ++i) {
					if (ownedSkus.get(i).contains(ITEM_SKU_COMPLETE)) {
						mIsCompleteBought = true;
					} else if (ownedSkus.get(i).contains(ITEM_SKU_PUFF)) {
						mIsPuffBought = true;
					} else if (ownedSkus.get(i).contains(ITEM_SKU_SOUNDS)) {
						mIsSoundsBought = true;
					} else if (ownedSkus.get(i).contains(ITEM_SKU_GRAPH)) {
						mIsGraphBought = true;
					} else if (ownedSkus.get(i).contains(ITEM_SKU_CUSTOMAUDIO)) {
						mIsCustomAudioBought = true;
					} else if (ownedSkus.get(i).contains(ITEM_SKU_THETA_SOUNDS)) {
						mIsThetaAudioBought = true;
					}
				}
			}
			saveProductStatuses();
		}
	}

	/**
	 * Requests details for all six SKUs at once and hands the reply to getSkuPricesDetails.
	 */
	public void getSkuPrices() {
		ArrayList<String> skuList = new ArrayList<>();
		skuList.add(getCompleteSku());
		skuList.add(getPuffSku());
		skuList.add(getSoundsSku());
		skuList.add(getGraphSku());
		skuList.add(getCustomAudioSKU());
		skuList.add(getThetaSKU());
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle skuDetails = sService.getSkuDetails(3, DoulaApplication.getContext().getPackageName(), "inapp", querySkus);
			getSkuPricesDetails(skuDetails);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry's productId is matched exactly, and its price string replaces the fallback;
	 * unknown ids change nothing. Prices are saved after every entry. A malformed entry stops the
	 * loop, but entries already handled keep their new prices.
	 */
	private void getSkuPricesDetails(Bundle skuDetails) {
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			if (responseList != null) {
				try {
					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						switch (sku) {
							case ITEM_SKU_COMPLETE:
								mCompletePrice = price;
								break;
							case ITEM_SKU_PUFF:
								mPuffPrice = price;
								break;
							case ITEM_SKU_SOUNDS:
								mSoundsPrice = price;
								break;
							case ITEM_SKU_GRAPH:
								mGraphPrice = price;
								break;
							case ITEM_SKU_CUSTOMAUDIO:
								mCustomAudioPrice = price;
								break;
							case ITEM_SKU_THETA_SOUNDS:
								mThetaAudioPrice = price;
						}
						saveProductPrices();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void purchase(Activity activity, String sku) {
		// The device's ANDROID_ID is sent to the service as the developer payload.
		String mDeveloperPayload = Settings.Secure.getString(DoulaApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		Bundle buyIntentBundle;
		try {
			buyIntentBundle = sService.getBuyIntent(3, DoulaApplication.getContext().getPackageName(), sku, "inapp", mDeveloperPayload);
			// If BUY_INTENT is absent, nothing is launched.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null) {
				try {
					// The result returns to the activity under ITEMS_SKU_REQUESTCODE and must be
					// forwarded to onActivityResult here; the three zeros add no fill-in intent
					// flags and no extra flags.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), ITEMS_SKU_REQUESTCODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Unlike the other price getters, this wraps the price in parentheses, so a stored "X" becomes
	 * "(X)".
	 */
	public String getCompleteSkuPrice() {
		return "(" + mSharedPreferences.getString("PRICE_COMPLETE", mCompletePrice) + ")";
	}

	public boolean getCompleteSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_COMPLETE", mIsCompleteBought);
	}

	public String getPuffSkuPrice() {
		return mSharedPreferences.getString("PRICE_PUFF", mPuffPrice);
	}

	public boolean getPuffSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_PUFF", mIsPuffBought);
	}

	public String getThetaSkuPrice() {
		return mSharedPreferences.getString("PRICE_THETA", mSoundsPrice);
	}

	public boolean getThetaSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_THETA", mIsSoundsBought);
	}

	public String getCustomAudioSkuPrice() {
		return mSharedPreferences.getString("PRICE_CUSTOM_AUDIO", mCustomAudioPrice);
	}

	public boolean getCustomAudioSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_CUSTOM_AUDIO", mIsSoundsBought);
	}

	public String getSoundsSkuPrice() {
		return mSharedPreferences.getString("PRICE_SOUNDS", mSoundsPrice);
	}

	public boolean getSoundsSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_SOUNDS", mIsSoundsBought);
	}

	public String getGraphSkuPrice() {
		return mSharedPreferences.getString("PRICE_GRAPH", mGraphPrice);
	}

	public boolean getGraphSkuStatus() {
		return mSharedPreferences.getBoolean("STATUS_GRAPH", mIsGraphBought);
	}

	/**
	 * data must be non-null, since it is read before resultCode is checked. On RESULT_OK the
	 * productId is parsed from the purchase JSON, confirmed through isOwned, and the matching flag
	 * is set; every product except complete also dismisses an open BaseActivity dialog. Statuses
	 * are saved on every RESULT_OK, even when no flag changed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ITEMS_SKU_REQUESTCODE) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == Activity.RESULT_OK) {
				String productID = null;
				if (purchaseData != null) {
					try {
						JSONObject object = new JSONObject(purchaseData);
						productID = object.getString("productId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (productID != null && isOwned(productID)) {
					if (productID.equals(Biller.getInstance().getCompleteSku())) {
						mIsCompleteBought = true;
					} else if (productID.equals(Biller.getInstance().getPuffSku())) {
						mIsPuffBought = true;
						if (BaseActivity.mCurrentCustomDialog != null) {
							BaseActivity.mCurrentCustomDialog.dismiss();
						}
					} else if (productID.equals(Biller.getInstance().getSoundsSku())) {
						mIsSoundsBought = true;
						if (BaseActivity.mCurrentCustomDialog != null) {
							BaseActivity.mCurrentCustomDialog.dismiss();
						}
					} else if (productID.equals(Biller.getInstance().getCustomAudioSKU())) {
						mIsCustomAudioBought = true;
						if (BaseActivity.mCurrentCustomDialog != null) {
							BaseActivity.mCurrentCustomDialog.dismiss();
						}
					} else if (productID.equals(Biller.getInstance().getThetaSKU())) {
						mIsThetaAudioBought = true;
						if (BaseActivity.mCurrentCustomDialog != null) {
							BaseActivity.mCurrentCustomDialog.dismiss();
						}
					} else if (productID.equals(Biller.getInstance().getGraphSku())) {
						mIsGraphBought = true;
						if (BaseActivity.mGraphDialog != null) {
							BaseActivity.mGraphDialog.dismiss();
						}
					}
				}
				saveProductStatuses();
			}
		}
	}

	/**
	 * Runs a fresh blocking query of owned items and needs an exact id match; a RemoteException, a
	 * nonzero response or an unbound service all count as not owned.
	 */
	private boolean isOwned(String productID) {
		if (sService == null) {
			return false;
		}
		try {
			Bundle ownedItems = sService.getPurchases(3, DoulaApplication.getContext().getPackageName(), "inapp", null);
			if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				return ownedSkus != null && ownedSkus.contains(productID);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The SKU getters return the fixed ids that getSkuPrices requests and the switch and
	 * comparisons above match against.
	 */
	public String getCompleteSku() {
		return ITEM_SKU_COMPLETE;
	}

	public String getCustomAudioSKU() {
		return ITEM_SKU_CUSTOMAUDIO;
	}

	public String getGraphSku() {
		return ITEM_SKU_GRAPH;
	}

	public String getPuffSku() {
		return ITEM_SKU_PUFF;
	}

	public String getSoundsSku() {
		return ITEM_SKU_SOUNDS;
	}

	public String getThetaSKU() {
		return ITEM_SKU_THETA_SOUNDS;
	}
}
