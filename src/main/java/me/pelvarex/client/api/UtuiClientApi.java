/*
 * Lists what a client exposes: discovery info, fetched with or without forcing, and one accessor
 * per API area. UtuiApiSelector keys the public no-argument methods here by return type, so two
 * accessors returning the same type would collide.
 */
package me.pelvarex.client.api;

import me.pelvarex.client.api.builder.AccountApi;
import me.pelvarex.client.api.builder.CompanyApi;
import me.pelvarex.client.api.builder.ErrorInfoApi;
import me.pelvarex.client.api.builder.JobApi;
import me.pelvarex.client.api.builder.MasterDataApi;
import me.pelvarex.client.api.builder.RatingApi;
import me.pelvarex.client.api.builder.RecmdApi;
import me.pelvarex.client.api.builder.ResourceApi;
import me.pelvarex.client.api.builder.ResumeApi;
import me.pelvarex.client.api.builder.SearchApi;
import me.pelvarex.client.api.builder.UserApi;

public interface UtuiClientApi {
    UtuiApiInfo getApiInfo();

    UtuiApiInfo getApiInfo(boolean force);

    //#region				api exposed
    UserApi userApi();

    CompanyApi companyApi();

    AccountApi accountApi();

    SearchApi searchApi();

    JobApi jobApi();

    ResourceApi resourceApi();

    ResumeApi resumeApi();

    RecmdApi recmdApi();

    MasterDataApi masterDataApi();

    ErrorInfoApi errorInfoApi();

    RatingApi ratingApi();
}
