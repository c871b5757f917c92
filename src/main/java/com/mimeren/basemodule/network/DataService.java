package com.mimeren.basemodule.network;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit service. Both calls send GET /s with wd as the query when subscribed.
 */
public interface DataService {
    /**
     * A leading slash resolves against the host and drops any path in the base URL.
     */
    @GET("/s")
    Observable<List<String>> searchTest(@Query("wd") String wd);

    @GET("/s")
    Observable<Object> baseTest(@Query("wd") String wd);
}
