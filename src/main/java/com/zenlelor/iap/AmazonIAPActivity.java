package com.zenlelor.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class routes Amazon purchasing callbacks to IAPManager. Each callback is handled in an
 * AsyncTask. It extends Activity, but all preference and listener work goes through the main
 * activity passed in.
 */
public class AmazonIAPActivity extends Activity implements  PurchasingListener
{
    /**
     * Serves to identify the SharedPreferences file for this application.
     */
    private static String FMK_AMAZON_PREFS = "FMK_PREFS";

    /**
     * A "tag" String TAG that is prefixed before each log message.
     */
    private static final String TAG = "[NwIAPLib][Java][Amazon-IAP]";

    /**
     * The current user's Amazon Appstore user id.
     */
    private String m_pCurrentAmazonUser;

    /**
     * The main {@code Activity}, used for the SharedPreferences and to register the {@code PurchasingListener}
     */
    private final Activity m_pMainActivity;

    /**
     * Maps request id to sku for later lookup in situations where all we have is the request id
     * -Used to make sure request id is associated with the correct product on fulfillment
     */
    public Map<String, String> m_pAmazonRequestIds;

    /**
     * products id
     */
    private static String[] m_pIAPIids = null;

    /**
     * products price
     */
    private String[] m_pIAPPrices = null;

    /**
     * products title
     */
    private String[] m_pIAPProductNames = null;

    /**
     * products description
     */
    private String[] m_pIAPDescriptions = null;

    /**
     * Current Product purchase state
     */
    private int[] m_pProducstState = null;


    /**
     * Whether the purchasing service runs in sandbox mode.
     */
    private boolean m_bIsSandboxMode;

    private static final String OFFSET = "offset";
    private static final String START_DATE = "startDate";

    /**
     * Constuctor
     * @param activity the Main {@code Activity}
     */
    public AmazonIAPActivity(Activity activity)
    {
        // This must be set before Initialize, because LoadPrefs reads preferences through it.
        m_pMainActivity = activity;
        Initialize();
    }

    /**
     * Initiate the app
     */
    public void Initialize() {
        m_pAmazonRequestIds = new HashMap<String, String>();
        // If the list is null the market is disabled, and the price, name, description and state
        // arrays stay null.
        m_pIAPIids = IAPManager.getIAPList();
        if (m_pIAPIids == null) {
            // no IAP list available, so the market is disabled
            AppConfig.s_bDisableMarket = true;
        }
        else
        {
            // LoadPrefs sizes the state array from m_pIAPIids, so it must run after the id list is
            // fetched.
            LoadPrefs();
            m_pIAPPrices = new String[m_pIAPIids.length];
            m_pIAPProductNames = new String[m_pIAPIids.length];
            m_pIAPDescriptions = new String[m_pIAPIids.length];
            m_bIsSandboxMode = AppstoreSDKModes.SANDBOX.name().equals(LicensingService.getAppstoreSDKMode());
        }
    }

    /**
     * This is a call back method of the {@code PurchasingListener}. For this call back, the Amazon Appstore is responding to
     * a call to PurchasingService.getUserData().
     * <p>
     * Create an AsyncTask to get user id.
     *
     * @param getUserDataResponse response containing {@code user ID} and
     *                            {@code marketplace} and status of the request
     */
    @Override
    public void onUserDataResponse(final UserDataResponse getUserDataResponse)
    {
        if(AppConfig.isDebugEnabled()) {
            Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserDataResponse.toString());
            Log.v(TAG, "RequestId:" + getUserDataResponse.getRequestId());
            Log.v(TAG, "IdRequestStatus:" + getUserDataResponse.getRequestStatus());
        }
        // AsyncTask.execute runs tasks one at a time on a shared background thread, so responses
        // are handled in the order they arrive.
        final GetUserIdAsyncTask getUserIdAsyncTask = new GetUserIdAsyncTask();
        getUserIdAsyncTask.execute(getUserDataResponse);
    }

    /**
     * This is a call back method of the {@code PurchasingListener}. For this call back, the Amazon Appstore is responding to
     * a call to PurchasingService.getProductData().
     * <p>
     * Create an AsyncTask to get item data.
     *
     * @param productDataResponse response containing {@code item data} and status of the request
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse)
    {
        if(AppConfig.isDebugEnabled()) {
            Log.v(TAG, "onItemDataResponse recieved");
            Log.v(TAG, "ItemDataRequestStatus " + productDataResponse.getRequestStatus());
            Log.v(TAG, "ItemDataRequestId "  + productDataResponse.getRequestId());
        }
        final ItemDataAsyncTask itemDataAsyncTask = new ItemDataAsyncTask();
        itemDataAsyncTask.execute(productDataResponse);
    }

    /**
     * Save purchase data to SharedPreferences and notify the game that an item was purchased.
     * The details of the method are contained in the PurchaseAsyncTask class
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

        if(AppConfig.isDebugEnabled()) {
            Log.v(TAG, "onPurchaseResponse recieved");
            Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getRequestStatus());
        }
        final PurchaseAsyncTask purchaseAsyncTask = new PurchaseAsyncTask();
        purchaseAsyncTask.execute(purchaseResponse);
    }

    /**
     * This is a call back method. For this call back, the Amazon Appstore is responding to
     * a call to PurchasingService.getPurchaseUpdates(). It is called when Amazon Appstore returns
     * information about the latest list of the current User's purchases.
     *
     * @param purchaseUpdatesResponse response containing information about purchases and status of the request
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        if(AppConfig.isDebugEnabled()) {
            Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
            Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getRequestStatus());
            Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
        }
        final PurchaseUpdatesAsyncTask purchaseUpdatesAsyncTask = new PurchaseUpdatesAsyncTask();
        purchaseUpdatesAsyncTask.execute(purchaseUpdatesResponse);
    }

    /**
     * Async task to handle purchase updates of the current User
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            final String userId = getCurrentUser();
            // False when no user id has been stored yet, or when the response is for a different
            // user. In both cases the response is dropped.
            final Boolean THIS_PURCHASEUPDATE_WAS_FOR_THE_CURRENT_USER = !(null == userId || !purchaseUpdatesResponse.getUserData().getUserId().equals(userId));

            if (THIS_PURCHASEUPDATE_WAS_FOR_THE_CURRENT_USER == false)
            {
                return false;
            }

            // Cancelled receipts are applied before the status is checked, so revocations take
            // effect even when the switch below returns false.
            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                if ( receipt.isCanceled() ) {
                    if(AppConfig.isDebugEnabled()) {
                        Log.v(TAG, "Revoked Sku:" + receipt.getSku());
                    }
                    // removes receipt ID
                    String toBeRemove = receipt.getSku();
                    IAPManager.PurchaseResponse(toBeRemove, 3);
                    int productIndex = getProductIndex(toBeRemove);
                    if (productIndex != -1)
                    {
                        m_pProducstState[productIndex] = 0;
                        // Only the per-user file, named after the user id, is written here. The
                        // shared FMK_PREFS state file is written by savePrefs, which this loop
                        // does not call.
                        editor.putBoolean(toBeRemove, false);
                        editor.commit();
                    }
                }
            }

            // FAILED and NOT_SUPPORTED return false, but any cancellations above are already
            // saved.
            switch (purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    SubscriptionPeriod latestSubscriptionPeriod = null;
                    final LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();

                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        // parse receipt for sku and type
                        String sku = receipt.getSku();
                        switch (receipt.getProductType()) {
                            // the user already owns the item
                            case ENTITLED:
                                String productId = sku;
                                IAPManager.PurchaseResponse(productId, 2);
                                int productIndex = getProductIndex(productId);
                                if (productIndex != -1)
                                {
                                    m_pProducstState[productIndex] = 1;
                                    editor.putBoolean(productId, true);
                                    editor.commit();
                                }
                                break;

                            case CONSUMABLE:
                                String productId2 = sku;
                                IAPManager.PurchaseResponse(productId2, 2);
                                int productIndex2 = getProductIndex(productId2);
                                if (productIndex2 != -1)
                                {
                                    m_pProducstState[productIndex2] = 2;
                                    editor.putInt(productId2, 1);
                                    editor.commit();
                                }
                                break;

                            case SUBSCRIPTION:
                                // Java assertions are off at runtime by default, so this branch
                                // still runs and the code below executes.
                                assert (false);
                                SubscriptionPeriod currentSubscription = new SubscriptionPeriod(receipt.getPurchaseDate(), receipt.getCancelDate());
                                Date currentStartDate = currentSubscription.getStartDate();

                                // Only periods with the latest start time are kept. Start times
                                // 10, 30, 30 leave the list holding the two periods that start at
                                // 30, and an earlier start is dropped.
                                if (null == latestSubscriptionPeriod || currentStartDate.after(latestSubscriptionPeriod.getStartDate())) {
                                    latestSubscriptionPeriod = currentSubscription;
                                    currentSubscriptionPeriods.clear();
                                    currentSubscriptionPeriods.add(latestSubscriptionPeriod);
                                } else if (currentStartDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                    currentSubscriptionPeriods.add(currentSubscription);
                                }
                                break;
                        }
                    }

                    if (null != latestSubscriptionPeriod) {
                        // If the subscription period has no end date then it means you can expect fulfillment to continue
                        boolean subscriptionIsCurrent = true;
                        // The subscription counts as current only if none of the latest-starting
                        // periods has an end date.
                        for (SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
                            if (null != subscriptionPeriod.getEndDate()) {
                                subscriptionIsCurrent = false;
                                break;
                            }
                        }
                        editor.putBoolean("sub", subscriptionIsCurrent);
                        editor.commit();
                    }
                    return true;

                case FAILED:
                    return false;

                case NOT_SUPPORTED:
                    return false;
            }
            return false;
        }
    }

    /**
     * Async task to handle purchase response
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            final PurchaseResponse purchaseResponse = params[0];
            final String userId = getCurrentUser();
            SharedPreferences settings;

            // need to make sure this response is for the current user
            //need to handle failed purchase and successful purchase if incorrect user
            //if cannot get user id assume it is impossible to make a purchase request so send failure
            if(userId == null)
            {
                // With no user id the purchase is reported as failed (code 1) for the sku that was
                // stored under this request id.
                String toBeRemove = purchaseResponse.getRequestId().toString();
                String mapSku2 = m_pAmazonRequestIds.get(toBeRemove);
                IAPManager.PurchaseResponse(mapSku2, 1);
                return false;
            }
            //if the users don't match then this is a restore request so get the correct user
            else if( purchaseResponse != null
                    && purchaseResponse.getUserData() != null
                    && purchaseResponse.getUserData().getUserId() != null
                    && !purchaseResponse.getUserData().getUserId().equals(userId)  )
            {
                // The response belongs to another user, so that user becomes current. A full
                // purchase-updates request (reset true) is sent so their purchases get reported.
                setCurrentUser(purchaseResponse.getUserData().getUserId());
                PurchasingService.getPurchaseUpdates(true);
            }
            // This is read after the possible user switch, so the counts and flags below come from
            // the file of the user in the response.
            settings = getSharedPreferencesForCurrentUser();

            final SharedPreferences.Editor editor = getSharedPreferencesEditor();

            switch (purchaseResponse.getRequestStatus())
            {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();

                    String sku;
                    switch (receipt.getProductType())
                    {
                        case CONSUMABLE :
                            sku = receipt.getSku();
                            // Each consumable purchase adds one to a per-user count with a default
                            // of 0. A stored 2 becomes 3, and a first purchase stores 1.
                            int numClicks = settings.getInt(sku, 0);
                            editor.putInt(sku, ++numClicks);
                            IAPManager.PurchaseResponse(sku, 2);
                            int productIndex = getProductIndex(sku);
                            if (productIndex != -1)
                            {
                                m_pProducstState[productIndex] = 2;
                                savePrefs();
                            }
                            break;

                        case ENTITLED :
                            sku = receipt.getSku();
                            editor.putBoolean(sku, true);
                            IAPManager.PurchaseResponse(sku, 2);
                            int productIndex2 = getProductIndex(sku);
                            if (productIndex2 != -1)
                            {
                                m_pProducstState[productIndex2] = 1;
                                savePrefs();
                            }
                            break;

                        case SUBSCRIPTION:
                            assert (false); // if we sell subscriptions, we need to handle that type
                            sku = receipt.getSku();
                            editor.putBoolean(sku, true);
                            // The purchase time is stored in milliseconds under START_DATE in the
                            // per-user file.
                            editor.putLong(START_DATE, new Date().getTime());
                            break;
                    }
                    // One commit covers the per-user edits of every product type. savePrefs has
                    // already committed the separate FMK_PREFS file.
                    editor.commit();
                    return true;
                case ALREADY_PURCHASED:
                    String toBeRemove = purchaseResponse.getRequestId().toString();
                    // The sku comes from the request id map. A request made elsewhere gives null,
                    // getProductIndex then returns -1, and the state array stays untouched.
                    final String mapSku = m_pAmazonRequestIds.get(toBeRemove);
                    // the user already owns the item
                    editor.putBoolean(mapSku, true);
                    editor.commit();
                    IAPManager.PurchaseResponse(mapSku, 2);
                    int productIndex3 = getProductIndex(mapSku);
                    if (productIndex3 != -1)
                    {
                        m_pProducstState[productIndex3] = 1;
                        savePrefs();
                        return true;
                    }
                    return false;

                case FAILED:
                    String requestId = purchaseResponse.getRequestId().toString();
                    String mapSku3 = m_pAmazonRequestIds.get(requestId);
                    IAPManager.PurchaseResponse(mapSku3, 1);
                    // As with ALREADY_PURCHASED, a request id that is not in the map leaves the
                    // state unchanged and reports failure with a null sku.
                    int failedProductindex = getProductIndex(mapSku3);
                    if (failedProductindex != -1)
                    {
                        m_pProducstState[failedProductindex] = 0;
                        savePrefs();
                        Log.v(TAG, "Failed purchase for request" + mapSku3);
                    }
                    return false;

                case INVALID_SKU:
                    String toBeRemove2 = purchaseResponse.getRequestId().toString();
                    final String mapSku2 = m_pAmazonRequestIds.get(toBeRemove2);
                    IAPManager.PurchaseResponse(mapSku2, 1);
                    int invalidProductIndex = getProductIndex(mapSku2);
                    if (invalidProductIndex != -1)
                    {
                        m_pProducstState[invalidProductIndex] = 0;
                        savePrefs();
                        Log.v(TAG, "Invalid Sku for request " + mapSku2);
                    }
                    return false;
            }
            return false;
        }
    }

    /**
     * Async task to handle the product data response and update the product details
     */
    private class ItemDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Void>
    {
        @Override
        protected Void doInBackground(ProductDataResponse... params) {
            final ProductDataResponse itemDataResponse = params[0];
            int foundProducts = 0;

            switch(itemDataResponse.getRequestStatus())
            {
                case SUCCESSFUL:
                    final Map<String, Product> items = itemDataResponse.getProductData();

                    for (final String key : items.keySet())
                    {
                        Product i = items.get(key);
                        if (AppConfig.isDebugEnabled()) {
                            Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getProductType(), i.getSku(), i.getPrice(), i.getDescription()));

                        }

                        // get the matching IAPManager.IAPProductData and update it
                        boolean found = false;
                        // The loop stops at the first matching id, so each returned product is
                        // counted at most once.
                        for(int j = 0; j < m_pIAPIids.length && !found; ++j) {
                            if(i.getSku().equals(m_pIAPIids[j])) {
                                m_pIAPPrices[j] = new String(i.getPrice());
                                m_pIAPProductNames[j] = new String(i.getTitle());
                                m_pIAPDescriptions[j] = new String(i.getDescription());
                                // This assumes IAPManager.getProducts() is in the same order as
                                // m_pIAPIids, so index j names the same product in both.
                                IAPManager.IAPProductData product = IAPManager.getProducts().get(j);
                                product.title = i.getTitle();
                                product.description = i.getDescription();
                                product.price = i.getPrice();
                                found = true;
                                ++foundProducts;
                            }
                        }
                    }
                    break;
            }

            if (AppConfig.isDebugEnabled()) {
                for (int i=0; i<IAPManager.getProducts().size(); ++i) {
                    final IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
                    Log.v(TAG, "PRODUCTS["+i+"].id="+product.id);
                    Log.v(TAG, "PRODUCTS["+i+"].reduces_is="+product.reduced_id);
                    Log.v(TAG, "PRODUCTS["+i+"].title="+product.title);
                    Log.v(TAG, "PRODUCTS["+i+"].descriptions="+product.description);
                    Log.v(TAG, "PRODUCTS["+i+"].price="+product.price);
                }
            }

            // Details are published only when every configured id came back. With 5 ids and 4
            // returned, or a failed request, IAPManager gets nothing and only the debug error is
            // logged.
            if(foundProducts == m_pIAPIids.length)
                IAPManager.setAllIAPProductDetails(m_pIAPIids, IAPManager.getIAPLocalIds(), m_pIAPPrices, m_pIAPProductNames, m_pIAPDescriptions, null, null);
            else if (AppConfig.isDebugEnabled())
                Log.e(TAG, "IAP Products not set up properly");

            return null;
        }
    }

    /**
     * Async task to get user ID
     */
    private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(UserDataResponse... params) {
            final UserDataResponse getUserIdResponse = params[0];

            if(getUserIdResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                final String userId = getUserIdResponse.getUserData().getUserId();
                setCurrentUser(userId);
                return true;
            }
            else {
                if(AppConfig.isDebugEnabled()) {
                    Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                }
                return false;
            }
        }

        //Called at the end of the doInBackground
        //Checks to see if a valid user ID was returned by ASYNCTask
        //If the user is valid initiate purchase updates request
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread after the user id is stored. Purchase updates
            // are requested only then, because PurchaseUpdatesAsyncTask drops responses while no
            // user is set.
            if(result  == true)
                PurchasingService.getPurchaseUpdates(true);
        }
    }

    /**
     * This object is used to encapsulate details about a subscription period. It is simply defined
     * to make the code more readable.
     */
    class SubscriptionPeriod {
        private Date m_startDate;

        private Date m_endDate;

        /**
         * Constructor that takes the start and end {@code Date} of the subscription period.
         *
         * @param startDate The {@code Date} when the subscription began.
         * @param endDate The {@code Date} when the subscription expires, or null.
         */
        public SubscriptionPeriod(Date startDate, Date endDate) {
            this.m_startDate = startDate;
            this.m_endDate = endDate;
        }

        /**
         * The beginning of the SubscriptionPeriod.
         *
         * @return Date The subscription period start {@code Date}.
         */
        public Date getStartDate() {
            return m_startDate;
        }

        /**
         * The end of the SubscriptionPeriod.
         *
         * @return Date A {@code Date} or null if there is no end date.
         */
        public Date getEndDate() {
            return m_endDate;
        }
    }

    /**
     * @return The SharedPreferences of the current Amazon user.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser()
    {
        // The preferences file is named after the current Amazon user id, so each user has their
        // own file. Mode 0 is MODE_PRIVATE.
        return m_pMainActivity.getSharedPreferences(m_pCurrentAmazonUser, 0);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor()
    {
        return getSharedPreferencesForCurrentUser().edit();
    }

    /**
     * Requests the purchase of a product; in sandbox mode outside a development build the purchase fails at once.
     * @param sku sku of the product to purchase
     */
    public void MakeRequestPurchase(String sku)
    {
        // In sandbox mode outside a development build, no request is sent. Failure is reported at
        // once and nothing is stored in the request map.
        if ((!AppConfig.s_bDevelopementBuild) && m_bIsSandboxMode)
        {
            IAPManager.PurchaseResponse(sku, 1);

            if (getProductIndex(sku) != -1)
                m_pProducstState[getProductIndex(sku)] = 0;
        }
        else
        {
            // The request id is the only link back to the sku when a response comes with no
            // receipt, as with FAILED, INVALID_SKU and ALREADY_PURCHASED.
            final String requestId = PurchasingService.purchase(sku).toString();
            storeRequestId(requestId, sku);
        }
    }


    public void RegisterObserver() {
        PurchasingService.registerListener(m_pMainActivity, this);
    }

    public void UnregisterObserver() {
    }

    /**
     * @return String the current user id
     */
    String getCurrentUser() {
        return m_pCurrentAmazonUser;
    }

    /**
     * Save the userID to the currentUser variable
     * @param current_user The current Amazon App Store UserID to set as the current user.
     */
    void setCurrentUser(String current_user) {
        m_pCurrentAmazonUser = current_user;
    }

    /**
     * Stores request id and sku -the sku associated with the {@code IAPManager.IAPProductData} that was requested for purchase
     * @param requestId request id associated with product at request time
     * @param sku sku of the product that was requested
     */
    void storeRequestId(String requestId, String sku) {
        // A repeated request id overwrites the earlier sku. Entries are never removed.
        m_pAmazonRequestIds.put(requestId, sku);
    }

    /**
     * Initiate requesting User ID which is required in order for purchase and
     * purchase update requests to function. AsyncTask will then begin to initiate purchase updates
     */
    void InitiateGetUserIdRequest() {
        PurchasingService.getUserData();
    }

    /**
     * Load product's purchase status from shared preference for later reference
     */
    private void LoadPrefs()
    {
        SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, 0);
        if (null != settings) {
            if (null != m_pIAPIids)
            {
                // The array is allocated once, sized from m_pIAPIids, and later calls reuse it.
                if (null == m_pProducstState)
                    m_pProducstState = new int[m_pIAPIids.length];

                for (int i=0; i<m_pIAPIids.length; ++i) {
                    // FMK_PREFS holds one int per product id, where 0 is not owned, 1 is owned and
                    // 2 is a bought consumable. The per-user file uses the same sku keys for
                    // booleans and counts, but it is a separate file, so the types never clash.
                    m_pProducstState[i] = settings.getInt(m_pIAPIids[i], 0);
                }
            }
        }
    }

    /**
     * Save product's purchase status to shared preference for fast reference later
     */
    public void savePrefs()
    {
        SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, 0);
        if (null != settings) {
            SharedPreferences.Editor spEdit = settings.edit();

            if (null != m_pIAPIids)
            {
                for (int i=0; i<m_pIAPIids.length; ++i) {
                    // This writes every product's state. m_pProducstState is non-null here because
                    // LoadPrefs allocated it whenever m_pIAPIids was non-null.
                    spEdit.putInt(m_pIAPIids[i], m_pProducstState[i]);
                }
            }
            spEdit.commit();
        }
    }

    /**
     * @return The index of a product based on it's Product ID, or -1 if not found
     */
    private int getProductIndex(String pProductId)
    {
        // A null id, or one not in m_pIAPIids, gives -1. Callers check for -1 before indexing the
        // state array.
        int iapId = -1;

        if (null != pProductId) {
            for (int i = 0; i < m_pIAPIids.length; ++i) {
                if (pProductId.equals(m_pIAPIids[i])) {
                    iapId = i;
                    break;
                }
            }
        }

        return iapId;
    }


    /**
     * Reports the stored purchase state of every non-consumed product
     */
    public void checkProductsStateCallback()
    {
        for (int i=0; i<m_pIAPIids.length; ++i)
        {
            // Consumed products (state 2) are skipped. Owned (1) is reported as code 2 and not
            // owned (0) as code 3.
            if (m_pProducstState[i] != 2)
            {
                if (AppConfig.isDebugEnabled())
                    Log.v(TAG, "checkProductsStateCallback() : m_pProducstState["+i+"] = "+m_pProducstState[i]);
                IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] == 1 ? 2 : 3);

                // Update the native layer
                if (AppConfig.isNativeEnabled() && (m_pProducstState[i]==1))
                {
                    // The native restore callback fires only for owned products whose IAPManager
                    // entry exists and is marked isMaintained.
                    IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
                    if (null != product && product.isMaintained)
                        IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
                }
            }
        }
    }

    public void GetPricingInfo()
    {
        if (AppConfig.isDebugEnabled())
            Log.v(TAG, "GetPricingInfo()");
        IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
    }


    public void InitProductInfos()
    {
        if (AppConfig.isDebugEnabled())
            Log.v(TAG, "InitProductInfos()");

        final Set<String> iapList = new HashSet<String>();
        // A set is used, so any duplicate ids in the list are sent only once.
        for (int i = 0; i < m_pIAPIids.length; ++i) {
            iapList.add(m_pIAPIids[i]);
        }
        PurchasingService.getProductData(iapList);
    }


}
