/*
 * Wraps the in-app billing helper for an AppActivity. init lists the consumable product IDs and
 * starts the helper. Once setup succeeds, it queries the inventory with item details, so
 * getItemPrice can read store prices and any owned item gets consumed. startPay records the SKU
 * and amount in curSuk and curMoney, consumes a leftover purchase of that SKU, then launches the
 * purchase flow. The purchase listener passes a successful purchase to consumeAsync, and the
 * consume listener reports the final outcome through AppActivity.send_verification_java. Every
 * helper callback checks mHelper, so setting it to null stops further steps.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabException;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabHelper.IabAsyncInProgressException;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements the broadcast listener interface, but its callback does nothing, so purchase
 * broadcasts never trigger a new inventory query.
 */
public class GooglePlayIntegration implements IabBroadcastReceiver.IabBroadcastListener
{
    public String purchaseData = new String();
    public String dataSignature = new String();

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Created in init and checked for null at the start of each callback; every other method
	 * assumes init has already run.
	 */
	public IabHelper mHelper = null;
	/**
	 * Becomes true only when setup succeeds and mHelper is still non-null at that moment.
	 */
	public Boolean isInit = false;
	AppActivity mainActivity =null;
    /**
     * curMoney and curSuk hold the amount and SKU from the latest startPay call; the async
     * listeners read them later to report results.
     */
    Double curMoney;
    String curSuk;


    /**
     * Stays null until the first successful inventory query, and getItemPrice uses that to choose
     * between store details and the activity's fallback price.
     */
    Inventory lastInventory = null;


    /**
     * Returns the price as bare digits and dots. The regex deletes every run of other characters,
     * so "$0.99" becomes "0.99" and "US$1,299.00" becomes "1299.00".
     */
    public String getItemPrice(String suk)
    {
        String curPrice;
        // Before any inventory has arrived, the price text comes from AppActivity.getSukMoney and
        // is stripped the same way.
        if(lastInventory==null)
        {
            curPrice  = AppActivity.getSukMoney(suk);
            String regEx="[^\\d.]+";
            Pattern p = Pattern.compile(regEx);
            curPrice =  p.matcher(curPrice).replaceAll("");
            curPrice = curPrice.trim();
        }
        else
        {
            SkuDetails d = lastInventory.getSkuDetails(suk);
            // A SKU missing from the queried inventory yields "?" instead of a number, so callers
            // must handle a non-numeric result.
            if(d==null)
            {
                Log.d(TAG,"error suk "+suk);
                curPrice = "?";
            }
            else {
                curPrice = d.getPrice();
                String regEx = "[^\\d.]+";
                Pattern p = Pattern.compile(regEx);
                curPrice = p.matcher(curPrice).replaceAll("");
                curPrice = curPrice.trim();
            }
        }
        return curPrice;
    }


	public void init(AppActivity activity )
	{

        // Entries are appended on each call, so running init more than once leaves duplicates in
        // sukList. The order matters because the inventory listener consumes the first owned item
        // in this order.
        sukList.add("slots.machine.casino.pups.story.free.coins.099");
        sukList.add("slots.machine.casino.pups.story.free.coins.199");
        sukList.add("slots.machine.casino.pups.story.free.coins.299");
        sukList.add("slots.machine.casino.pups.story.free.coins.399");
        sukList.add("slots.machine.casino.pups.story.free.coins.499");
        sukList.add("slots.machine.casino.pups.story.free.coins.599");
        sukList.add("slots.machine.casino.pups.story.free.coins.699");
        sukList.add("slots.machine.casino.pups.story.free.coins.799");
        sukList.add("slots.machine.casino.pups.story.free.coins.899");
        sukList.add("slots.machine.casino.pups.story.free.coins.999");
        sukList.add("slots.machine.casino.pups.story.free.coins.1099");
        sukList.add("slots.machine.casino.pups.story.free.coins.1199");
        sukList.add("slots.machine.casino.pups.story.free.coins.1299");
        sukList.add("slots.machine.casino.pups.story.free.coins.1399");
        sukList.add("slots.machine.casino.pups.story.free.coins.1499");
        sukList.add("slots.machine.casino.pups.story.free.coins.1599");
        sukList.add("slots.machine.casino.pups.story.free.coins.1699");
        sukList.add("slots.machine.casino.pups.story.free.coins.1799");
        sukList.add("slots.machine.casino.pups.story.free.coins.1899");
        sukList.add("slots.machine.casino.pups.story.free.coins.1999");
        sukList.add("slots.machine.casino.pups.story.free.coins.2499");
        sukList.add("slots.machine.casino.pups.story.free.coins.2999");
        sukList.add("slots.machine.casino.pups.story.free.coins.4499");
        sukList.add("slots.machine.casino.pups.story.free.coins.4999");
        sukList.add("slots.machine.casino.pups.story.free.coins.6999");
        sukList.add("slots.machine.casino.pups.story.free.coins.7999");
        sukList.add("slots.machine.casino.pups.story.free.coins.8999");
        sukList.add("slots.machine.casino.pups.story.free.coins.9999");
        sukList.add("slots.machine.casino.pups.story.free.pig.099");
        sukList.add("slots.machine.casino.pups.story.free.pig.199");
        sukList.add("slots.machine.casino.pups.story.free.pig.299");
        sukList.add("slots.machine.casino.pups.story.free.pig.399");
        sukList.add("slots.machine.casino.pups.story.free.pig.499");
        sukList.add("slots.machine.casino.pups.story.free.deal.099");
        sukList.add("slots.machine.casino.pups.story.free.deal.199");
        sukList.add("slots.machine.casino.pups.story.free.deal.299");
        sukList.add("slots.machine.casino.pups.story.free.deal.399");
        sukList.add("slots.machine.casino.pups.story.free.deal.499");
        sukList.add("slots.machine.casino.pups.story.free.deal.599");
        sukList.add("slots.machine.casino.pups.story.free.deal.699");
        sukList.add("slots.machine.casino.pups.story.free.deal.999");
        sukList.add("slots.machine.casino.pups.story.free.deal.1999");
        sukList.add("slots.machine.casino.pups.story.free.deal.2999");
        sukList.add("slots.machine.casino.pups.story.free.deal.4999");
        sukList.add("slots.machine.casino.pups.story.free.deal.6999");
        sukList.add("slots.machine.casino.pups.story.free.deal.9999");
        sukList.add("slots.machine.casino.pups.story.free.time.099");
        sukList.add("slots.machine.casino.pups.story.free.time.199");
        sukList.add("slots.machine.casino.pups.story.free.time.299");
        sukList.add("slots.machine.casino.pups.story.free.time.399");
        sukList.add("slots.machine.casino.pups.story.free.time.499");
        sukList.add("slots.machine.casino.pups.story.free.time.599");
        sukList.add("slots.machine.casino.pups.story.free.time.699");
        sukList.add("slots.machine.casino.pups.story.free.double.099");
        sukList.add("slots.machine.casino.pups.story.free.spin.199");

		mainActivity = activity;
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// The listener runs later, so nothing after startSetup may assume the helper is ready;
		// isInit reports when it is.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure isInit stays false and no inventory query is made, so lastInventory
				// stays null and prices come from the fallback.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				isInit = true;
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// Passing true with sukList asks for item details as well as ownership, which
					// fills the prices read by getItemPrice. The null argument means no
					// subscription IDs are queried.
					mHelper.queryInventoryAsync(true, sukList, null,mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {
					complain("Error querying inventory. Another async operation in progress.");
				}
			}
		});


	}

	/**
	 * Stores sku and money before any billing call, because the catch blocks and all later
	 * listeners report against curSuk and curMoney.
	 */
	public void startPay(String sku, Double money)
    {

        Log.d(TAG, "Launching purchase flow .");
        curSuk = sku;
        curMoney = money;
		// The developer payload is left empty.

        String payload = "";

        TJ.paySDKRequest(curMoney);
        List<String> li = new ArrayList<String>();
        li.add(sku);

        try {


            // Queries this single SKU synchronously. If an unconsumed purchase of it exists,
            // consumption starts in the background before the new purchase flow is launched.
            Inventory i = mHelper.queryInventory(true, li, null);
            Purchase p = i.getPurchase(li.get(0));
            if (p != null) {
                mHelper.consumeAsync(p, mConsumeFinishedListener);
            }

        } catch (IabException | IabAsyncInProgressException e) {
            // A failed query reports status 1 for curSuk and leaves startPay without launching a
            // purchase.
            AppActivity.send_verification_java(1, "123", "123",curSuk);
            return;
        }



        try {
            if (mHelper == null) {
                AppActivity.send_verification_java(1, "123", "123",curSuk);
                return;
            }

            List<String> oldSkus = null;

            // The result arrives through mPurchaseFinishedListener. No previous SKUs are replaced,
            // and the payload is empty.
            mHelper.launchPurchaseFlow(mainActivity, sku, IabHelper.ITEM_TYPE_INAPP, oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            // Any exception here is reported with status 0 and "456"; this includes the case where
            // the consumption started above is still running.
            complain("Error launching purchase flow. Another async operation in progress.");
            AppActivity.send_verification_java(0, "456", "123",curSuk);
        }
    }

	/**
	 * Log tag shared by every message in this class.
	 */
	static final String TAG = "IAP";

	ArrayList<String> sukList = new ArrayList<String>();

	IabBroadcastReceiver mBroadcastReceiver;



	/**
	 * Empty, so billing broadcasts have no effect.
	 */
	@Override
	public void receivedBroadcast() {
	}


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Saved before the loop, so prices become available even when nothing owned is
			// consumed.
			lastInventory = inventory;
			
			// Consumes at most one item per query: the loop returns right after the first owned,
			// accepted purchase, whether or not consumeAsync starts.
			for(int i = 0;i<sukList.size();i++)
			{
				// Check for items we own and consume the first one found.
                Purchase p = inventory.getPurchase(sukList.get(i));
                if(p==null)
                {
                    Log.d(TAG, "We have't item. name:"+sukList.get(i));
                }
                else
                {
                    Log.d(TAG, "We have item. name:"+sukList.get(i));
                }
				if (p != null && verifyDeveloperPayload(p))
				{
					Log.d(TAG, "We have item. Consuming it.");
									

					try {

                        // The start event is sent before consumeAsync; if the call throws, a
                        // matching fail event follows.
                        AppActivity.send_ComsumeTJ_java("payconsumestart_client",sukList.get(i));
						mHelper.consumeAsync(p, mConsumeFinishedListener);
					} catch (IabAsyncInProgressException e) {
						complain("Error consuming gas. Another async operation in progress.");
                        AppActivity.send_verification_java(1,"456","123",curSuk);
                        AppActivity.send_ComsumeTJ_java("payconsumefail_client",sukList.get(i));
						return;

					}
					return;
				}
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		// Outcomes are reported as follows: a user cancel gives status 0 and shows the payment
		// survey, any other failure gives status 1, and success does not report yet. Instead it
		// starts consumption, and mConsumeFinishedListener sends the final status.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure())
			{
				// The user cancelled the purchase
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
				{
                    TJ.paySDKCancel(curMoney);
                    AppActivity.showPaymentSurvery();
                    AppActivity.send_verification_java(0,"123","123",curSuk);
                    return;
                }
                else
                {
                    TJ.paySDKFailed(curMoney);
                    AppActivity.send_verification_java(1,"123","123",curSuk);
					return;
				}
			}
			else if (!verifyDeveloperPayload(purchase))
			{
				complain("Error purchasing. Authenticity verification failed.");
                AppActivity.send_verification_java(1,"456","123",curSuk);
				TJ.paySDKFailed(curMoney);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Consume the purchased item.
			Log.d(TAG, "Purchase over. Starting consumption.");
			try {
                AppActivity.send_ComsumeTJ_java("payconsumestart_client",curSuk);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabAsyncInProgressException e)
			{
				complain("Error consuming. Another async operation in progress.");
                // The report uses the SKU from the purchase object, while the consume event below
                // uses curSuk.
                AppActivity.send_verification_java(1,"000","123",purchase.getSku());
				TJ.paySDKFailed(curMoney);
                AppActivity.send_ComsumeTJ_java("payconsumefail_client",curSuk);

				return;
			}





			}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Handles consumptions started from startPay, the inventory listener and the purchase
		// listener alike, but it reads curMoney and curSuk from the latest startPay.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isSuccess())
			{
				// successfully consumed, so pass the purchase on for verification
                AppActivity.send_verification_java(2,purchase.getOriginalJson(),purchase.getSignature(),purchase.getSku());
				TJ.paySDKSuccess(curMoney);
                AppActivity.send_ComsumeTJ_java("payconsumesuc_client",curSuk);




			}
			else
			{
				complain("Error while consuming: " + result);
                // A failed consumption gives status 1 with "789", the purchase's own SKU, and a
                // payconsumefail_client event.
                AppActivity.send_verification_java(1,"789","123",purchase.getSku());
				TJ.paySDKFailed(curMoney);
                AppActivity.send_ComsumeTJ_java("payconsumefail_client",curSuk);
			}

			Log.d(TAG, "End consumption flow.");

			}
	};

	/** The developer payload is not checked; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

	/**
	 * Logs at error level and forwards to alert, so messages are not shown to the user, because
	 * alert has an empty body.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Empty body: complain's messages reach only the log.
	 */
	void alert(String message)
	{
	}



}
