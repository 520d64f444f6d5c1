/*
 * Callback reporting whether a login succeeded, with its ThirdPartyLogin entity.
 */
package com.evrovan.medicalrecord.callback;

import com.evrovan.medicalrecord.model.ThirdPartyLogin;

public interface LoginCallback {

    public void loginCallback(boolean success, ThirdPartyLogin loginEntity);
}
