/*
 * Reads server settings from a SOAP object through RequestParser and keeps only the minimum and
 * maximum refresh intervals; the Title, WebSite and SupportEmail lookups return values that are
 * not kept.
 */
package com.garnelix.cloud.soap;

import com.garnelix.cloud.service.RequestParser;

import org.ksoap2.serialization.SoapObject;

public final class ServerInfo {
    /**
     * These defaults stay in force when the constructor receives null.
     */
    public Integer minRefreshInterval = 5;
    public Integer maxRefreshInterval = 15;

    public ServerInfo(SoapObject soapObject) {
        if (soapObject != null) {
            // BuildNumber and IsCustomServer are only validated, not stored.
            RequestParser.requireProperty(soapObject, "BuildNumber");

            RequestParser.getString(soapObject, "Title");
            RequestParser.getString(soapObject, "WebSite");
            RequestParser.getString(soapObject, "SupportEmail");
            RequestParser.requireBoolean(soapObject, "IsCustomServer");
            // The field's current value, 5 here and 15 below, is passed to getInteger as the
            // fallback.
            this.minRefreshInterval = RequestParser.getInteger(soapObject, "MinRefreshInterval", this.minRefreshInterval);
            this.maxRefreshInterval = RequestParser.getInteger(soapObject, "MaxRefreshInterval", this.maxRefreshInterval);
        }
    }
}
