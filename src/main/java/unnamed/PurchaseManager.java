package unnamed;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.quanorix.ems2.core.EmsApplication;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Turns the asynchronous Amazon IAP callbacks into blocking calls, one request at a time. It must
 * not be called on the thread that delivers the callbacks, or it waits in vain until its time is up.
 */
public class PurchaseManager {

    private PurchasingListener listener;
    private Semaphore responseLock = new Semaphore(0);
    private volatile Object response = null;
    private volatile RequestId requestId = null;

    /*
     * The responses are delivered asynchronously via the PurchasingListener.
     * This method blocks until the response to the given request arrives, or
     * the time the settings allow is up (null then), and returns it.
     */
    private Object awaitResponse(RequestId requestId) {
        // A response delivered before this wait began is kept; each permit wakes the wait to look.
        long end = System.currentTimeMillis() + SettingsRegistry.get(SettingKey.billingTimeout);
        try {
            while(!requestId.equals(this.requestId)) {
                if(!responseLock.tryAcquire(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
                    Logger.log(16, PurchaseManager.class, new Object[]{ "no answer from the store", requestId });
                    return null;
                }
                // A response for a different request is passed over; the wait goes on.
                if(!requestId.equals(this.requestId)) {
                    Logger.log(16, PurchaseManager.class, new Object[]{ "${2}" });
                }
            }
        } catch (InterruptedException e) {
            Logger.log(16, PurchaseManager.class, new Object[]{ "${1}", e });
            return null;
        }

        return response;
    }

    /*
     * This method is used by the ResponseListener and
     * signals the blocked awaitResponse method to read and return the response.
     */
    private void deliverResponse(Object response, RequestId requestId) {
        // The response is stored before its id, which the waiting thread reads first.
        this.response = response;
        this.requestId = requestId;
        responseLock.release();
    }

    /**
     * Returns null when there is no response or the request failed.
     */
    private String getUserId2() {
        UserDataResponse userDataResponse = (UserDataResponse)awaitResponse(PurchasingService.getUserData());
        return userDataResponse != null && userDataResponse.getRequestStatus() != UserDataResponse.RequestStatus.FAILED
               ? userDataResponse.getUserData().getUserId(): null;
    }

    private Product getProduct(String productId) {
        Set<String> productSkus = new LinkedHashSet<String>();
        productSkus.add(productId);

        // Returns null for a failed request or for a product id the store does not return.
        ProductDataResponse productDataResponse = (ProductDataResponse)awaitResponse(PurchasingService.getProductData(productSkus));
        if(productDataResponse != null &&
           productDataResponse.getRequestStatus() != ProductDataResponse.RequestStatus.FAILED) {
            Map<String, Product> products = productDataResponse.getProductData();
            if(products != null) {
                return products.get(productId);
            }
        }

        return null;
    }

    /*
     * The ResponseListener serves the purpose of handling Amazon AppStore API responses.
     * Each AppStore API call will initiate an asynchronous response that
     * will invoke methods on the ResponseListener; every response is passed on
     * to the waiting awaitResponse call.
     */
    class ResponseListener implements PurchasingListener {

        private ResponseListener() {
        }

        /*
         * This is the callback for {@link PurchasingService#getUserData}.
         * @param response describes the request, including a user ID.
         */
        @Override
        public void onUserDataResponse(UserDataResponse response) {
            deliverResponse(response, response.getRequestId());
        }

        /*
         * This is the callback for {@link PurchasingService#getProductData}.
         * @param response describes the request, including item details for the products.
         */
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            deliverResponse(response, response.getRequestId());
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            deliverResponse(response, response.getRequestId());
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            deliverResponse(response, response.getRequestId());
        }
    }

    /**
     * The listener is registered only once per manager; every public method calls this first.
     */
    private void registerListener() {
        if(listener == null) {
            listener = new ResponseListener();
            PurchasingService.registerListener(ServiceLocator.get(EmsApplication.class),
                                               listener);
        }
    }

    /**
     * Requires a user and the product before buying. NONE means one of those steps gave nothing,
     * or the purchase status was neither success nor failure.
     */
    public PurchaseResult purchase(String productId) {
        PurchaseResult result = PurchaseResult.NONE;
        registerListener();

        String userId = getUserId2();
        if(userId != null) {
            Product product = getProduct(productId);
            if(product != null) {
                PurchaseResponse purchaseResponse =
                    (PurchaseResponse)awaitResponse(PurchasingService.purchase(productId));

                // No response (none in time, or an interrupt) leaves the result NONE.
                PurchaseResponse.RequestStatus requestStatus = purchaseResponse != null ? purchaseResponse.getRequestStatus() : null;
                // An ALREADY_PURCHASED status is treated like a new purchase, so the receipt is
                // returned again.
                if(requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL ||
                   requestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
                    result = new PurchaseResult(purchaseResponse.getReceipt().getSku(),
                                                purchaseResponse.getReceipt().getReceiptId(), userId,
                                                product.getPrice());
                } else if(requestStatus == PurchaseResponse.RequestStatus.FAILED) {
                    result = PurchaseResult.FAILED;
                }
            }
        }

        return result;
    }

    public String fetchUserId() {
        registerListener();
        return getUserId2();
    }

    public String getPrice(String productId) {
        registerListener();

        String result = null;
        Product product = getProduct(productId);
        if(product != null) {
            result = product.getPrice();
        }

        return result;
    }

    /**
     * Sends the fulfillment notice without waiting for any response.
     */
    public void notifyFulfillment(String receiptId) {
        registerListener();
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }
}
