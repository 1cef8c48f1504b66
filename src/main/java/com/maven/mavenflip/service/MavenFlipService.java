package com.maven.mavenflip.service;

import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The webservice at R.string.urlWebservicePublish. Object answers are Gson maps: uploadImage
 * gives "url" or "message", login the user's fields or "message", newerCount "count".
 */
public interface MavenFlipService {
    @GET("labels")
    Call<List<Labels>> labels(@Query("apiKey") String apiKey);

    @GET("menu")
    Call<List<DrawerItem>> menuItems(@Query("apiKey") String apiKey, @Query("debug") boolean debug);

    /** Tag 0 is the home feed, pages start at 0. */
    @GET("news")
    Call<Content> news(@Query("apiKey") String apiKey, @Query("tag") int tag, @Query("page") int page);

    /** How many articles of the tag are newer than the given date. */
    @GET("news/newer")
    Call<Object> newerCount(@Query("apiKey") String apiKey, @Query("tag") int tag, @Query("date") String date);

    /** Articles within range km of the coordinates. */
    @GET("region")
    Call<Content> region(@Query("apiKey") String apiKey, @Query("lat") double lat, @Query("lng") double lng,
                         @Query("range") int range, @Query("page") int page);

    @GET("prediction")
    Call<PredictionResponse> predictionResults(@Query("apiKey") String apiKey, @Query("text") String text);

    @GET("search")
    Call<Content> searchResults(@Query("apiKey") String apiKey, @Query("text") String text);

    @GET("radios")
    Call<ArrayList<Radio>> getRadios(@Query("apiKey") String apiKey);

    @FormUrlEncoded
    @POST("login")
    Call<Object> login(@Field("apiKey") String apiKey, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("upload")
    Call<Object> uploadImage(@Field("apiKey") String apiKey, @Field("token") String token,
                             @Field("image") String image, @Field("name") String name);
}
