package me.pelvarex.client.api.builder;

import java.util.List;

import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.RecmdSum;
import me.pelvarex.client.api.model.Recommend;

/**
 * Recommendation api builder used in
 * {@link UtuiClientApi.recmdApi()}
 */
public interface RecmdApi {

    /**
     * create a new recommendation
     *
     * @return name created(throw exception if error)
     */
    public String createRecmd(Recommend recommendation);

    /**
     * list all recommendation of mine
     *
     * @return a pageable recommendation set
     */
    public PageableResource<Recommend> listMyRecmds();

    /**
     * list all recommendation of his/her
     *
     * @return a pageable recommendation set
     */
    public PageableResource<Recommend> listRecmds(String jobId);

    /**
     * accept recommendation
     */
    public void acceptRecmd(Recommend recmd, String txnToken);

    /**
     * reject recommendation
     */
    public void rejectRecmd(Recommend recmd, String txnToken);

    /**
     * list recommend count
     */
    public List<RecmdSum> listRecmdCount(String[] jobIds);
}
