package com.quaviren.pushmodels.models;

import com.google.gson.annotations.SerializedName;

import models.W9Form;

/**
 * The whole getUserAgreementAndWorkForm2 response, as Gson reads it: the form under "data".
 */
public class FormData {

    @SerializedName("data")
    private W9Form data;

    public W9Form getData() {
        return data;
    }
}
