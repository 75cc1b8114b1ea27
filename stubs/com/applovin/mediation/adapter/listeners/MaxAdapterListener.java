// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what every adapter listener is.
package com.applovin.mediation.adapter.listeners;

public interface MaxAdapterListener {
}
