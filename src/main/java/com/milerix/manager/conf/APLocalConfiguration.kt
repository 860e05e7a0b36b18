package com.milerix.manager.conf

/**
 * Credentials of the app, given to APSDK.install: appSecret is the AES key material.
 */
class APLocalConfiguration(val appName: String, val appKey: String, val appSecret: String)
