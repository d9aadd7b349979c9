package com.dalratro.mysizeid.model.models;

import com.dalratro.mysizeid.model.caches.BaseCache;
import com.dalratro.mysizeid.model.models.abs.BaseModel;

/**
 * The answer to a scanned product code: the size and the product page on success, or only the
 * server's error code.
 */
public class InstoreProductResponse extends BaseModel<InstoreProductResponse> {
    private String size;
    private String productUrl;
    private Integer errorCode;

    public InstoreProductResponse() {
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Each response is parsed fresh and never cached, so there is no cache to return.
     */
    @Override
    public BaseCache getInstanceOfCache() {
        return null;
    }

    @Override
    protected Class<InstoreProductResponse> getType() {
        return InstoreProductResponse.class;
    }
}
