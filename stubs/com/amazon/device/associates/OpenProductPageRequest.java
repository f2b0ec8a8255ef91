/* Stand-in for the Amazon Mobile Associates request for a product's page. */
package com.amazon.device.associates;

public class OpenProductPageRequest {
    final String asin;

    public OpenProductPageRequest(String asin) {
        this.asin = asin;
    }
}
