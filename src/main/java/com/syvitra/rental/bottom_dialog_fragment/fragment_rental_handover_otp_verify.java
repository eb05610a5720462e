/*
 * Reuses the pickup OTP sheet and changes only the endpoint, the method name and the prompt. A
 * correct handover OTP therefore saves and shows status 50010 exactly as pickup does.
 */
package com.syvitra.rental.bottom_dialog_fragment;

import com.syvitra.rental.networkConnection.ApiURL;

/**
 * Bottom sheet at handover (push 50005: the lister hands the booked vehicle over): the customer
 * types the handover OTP the lister shows. A correct OTP starts the ride as at pickup.
 */
public class fragment_rental_handover_otp_verify extends fragment_rental_otp_verify {

    @Override
    protected String verifyMethod() {
        return ApiURL.method_verify_handover_rental_otp;
    }

    @Override
    protected String verifyUrl() {
        return ApiURL.url_verify_handover_rental_otp;
    }

    @Override
    protected String label() {
        // The booking id is appended to this prompt, which is why it ends with a space.
        return "Enter the 4 digit handover OTP the lister shows you for booking ";
    }
}
