/*
 * Fields are filled at construction, so BaseApp must already exist; the first use can create and
 * store the user id.
 */
package com.model.base.bean;

import com.model.base.BaseApp;

import common.DeviceIdentifier;
import common.UserManager;

/**
 * Who a request to the game server is for: this device and this user.
 */
public class RequestHeader {
    public String deviceId = DeviceIdentifier.getDeviceId();
    public String userId = UserManager.getInstance().getUserId(BaseApp.app());
}
