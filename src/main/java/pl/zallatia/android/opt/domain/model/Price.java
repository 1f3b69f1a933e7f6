/*
 * Mutable holder for four prices, with plain getters and setters. Pool hands back freed instances
 * as they are, and a new one starts at 0.0, so a caller filling a reused Price must set every
 * field it later reads.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * Net and gross price of one row, in PLN and in the document currency. Pooled by PricePoolFactory.
 */
public class Price {

    /**
     * PLN amounts; the two currency fields below hold the same prices in the document currency.
     */
    private double netPrice;
    private double grossPrice;
    private double currencyNetPrice;
    private double currencyGrossPrice;

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public double getCurrencyNetPrice() {
        return currencyNetPrice;
    }

    public void setCurrencyNetPrice(double currencyNetPrice) {
        this.currencyNetPrice = currencyNetPrice;
    }

    public double getCurrencyGrossPrice() {
        return currencyGrossPrice;
    }

    public void setCurrencyGrossPrice(double currencyGrossPrice) {
        this.currencyGrossPrice = currencyGrossPrice;
    }
}
