// Stand-in for the Baidu search SDK's suggestion request.
package com.baidu.mapapi.search.sug;

/**
 * Chained setters; mCity filters only with mCityLimit true.
 */
public class SuggestionSearchOption {
    public String mCity;
    public String mKeyword;
    public Boolean mCityLimit = false;

    public SuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        mCityLimit = cityLimit;
        return this;
    }
}
