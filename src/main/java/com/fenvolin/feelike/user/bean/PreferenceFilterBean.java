/*
 * Edits a preference filter in memory and turns it into a PreferenceFilterRequest. Sex and the age
 * range are copied unchanged; the city list is flattened into one |-joined string.
 */
package com.fenvolin.feelike.user.bean;

import com.mimeren.basemodule.utils.TextUtil;
import com.fenvolin.feelike.been.CommonContentBean;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreferenceFilterBean {
    public int sex;
    public int age_begin;
    public int age_end;
    public List<CommonContentBean> cities;

    /**
     * Removes only the first entry whose value equals city, so any duplicates stay. The return
     * right after remove ends the for-each loop before its iterator steps over the changed list.
     */
    public void deleteCity(@NotNull String city) {
        if (cities == null || cities.size() <= 0) return;
        for (CommonContentBean city_content : cities) {
            if (TextUtil.equals(city_content.getValue(), city)) {
                cities.remove(city_content);
                return;
            }
        }
    }

    public void addCity(@Nullable String city) {
        // The list is created on first use, and the city is appended without a duplicate check.
        if (cities == null) {
            cities = new ArrayList<>();
        }
        cities.add(new CommonContentBean(city));
    }

    public PreferenceFilterRequest processRequest() {
        String city = "";
        if (cities != null && cities.size() > 0) {
            // For example, the values A, B and C give A|B|C, while a null or empty list leaves
            // city as the empty string it started with.
            for (int index = 0; index < cities.size(); index++) {
                if (index == 0) {
                    city = cities.get(index).getValue();
                } else {
                    city = city + "|" + cities.get(index).getValue();
                }
            }
        }
        PreferenceFilterRequest request = new PreferenceFilterRequest();
        request.age_begin = age_begin;
        request.age_end = age_end;
        request.cities = city;
        request.sex = sex;
        return request;
    }
}
