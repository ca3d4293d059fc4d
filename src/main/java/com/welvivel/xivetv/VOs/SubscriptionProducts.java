/*
 * Mutable holder for one subscription offer: its price, period, a subscription int, a description
 * and per-store product ids, set and read only through these setters and getters.
 */
package com.welvivel.xivetv.VOs;

public class SubscriptionProducts {

	private String subscriptionDuration;
	private String amount;
	private int subscription;
	private String iphoneStoreId;
	private String andriodStoreId;
	private String subscriptionDescription;
 /**
 * @return the andriodStoreId
 */
public String getAndriodStoreId() {
	return andriodStoreId;
}
/**
 * @param andriodStoreId the andriodStoreId to set
 */
public void setAndriodStoreId(String andriodStoreId) {
	this.andriodStoreId = andriodStoreId;
}
/**
 * @param iphoneStoreId the iphoneStoreId to set
 */
public void setIphoneStoreId(String iphoneStoreId) {
	this.iphoneStoreId = iphoneStoreId;
}
/**
 * @param subscriptionDescription the subscriptionDescription to set
 */
public void setSubscriptionDescription(String subscriptionDescription) {
	this.subscriptionDescription = subscriptionDescription;
}
public int getSubscription() {
	return subscription;
}
public void setSubscription(int subscription) {
	this.subscription = subscription;
}
/**
 * getPrice and setPrice read and write the amount field.
 */
public String getPrice() {
	return amount;
}
public void setPrice(String price) {
	this.amount = price;
}
/**
 * getPeriod and setPeriod read and write subscriptionDuration.
 */
public String getPeriod() {
	return subscriptionDuration;
}
public void setPeriod(String period) {
	this.subscriptionDuration = period;
}

}
