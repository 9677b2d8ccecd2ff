/*
 * Kinds of choice lists a picker can show, from countries and body sizes to smoker and days past
 * for an event.
 */
package com.quaviren.pushmodels;

public enum SelectItemsType {

    CountriesList,
    StatesList,
    NearestStatesList,
    GendersList,
    WaistsList,
    HeightsList,
    EyeColorsList,
    HairColorsList,
    LanguagesList,
    ShoeSizesList,
    InterestsList,
    LooksList,
    EthnicityList,
    BusinessAptitudesList,
    SalesAptitudesList,
    SpeakingCapabilitiesList,
    MinimuHourlyRatesList,
    MinimumFlatRatesList,
    BustSizesList,
    HipSizesList,
    DressSizesList,
    BustCupsList,
    SuitSizesList,
    NeckSizesList,
    ChestSizesList,
    AgentsList,
    HowFindUsList,
    Smoker,
    DayPastForEvent;

    /**
     * Returns the declaration position, so adding or reordering constants changes the number that
     * each constant returns.
     */
    public int getOrdinal() {
        return this.ordinal();
    }
}
