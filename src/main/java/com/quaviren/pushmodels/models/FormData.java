package com.quaviren.pushmodels.models;

import com.google.gson.annotations.SerializedName;

import models.W9Form;

/**
 * The whole getUserAgreementAndWorkForm2 response, as Gson reads it: the success flag and the
 * form under "data".
 */
public class FormData {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private W9Form data;

    public boolean isSuccess() {
        return success;
    }

    public W9Form getData() {
        return data;
    }
}
