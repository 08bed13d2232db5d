/*
 * Checks the city chooser round trip. One user publishes two jobs with location code 440300; a
 * second user opens home, goes to the chooser and taps the third hot city. The resulting intent
 * then opens a new home that lists those jobs. The test also covers the chooser finishing with
 * RESULT_OK, the old home finishing on that result, and the chosen city becoming the current city
 * in a later chooser.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pelvarex.client.api.model.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: home's city button opens the chooser; a hot city from the server opens home with its jobs. */
@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {

    @Test
    public void hotCityOpensHomeWithItsJobs() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138051");
        for (String title : new String[]{"深圳机械工程师", "深圳质量经理"}) {
            AppTestSupport.publishJob(title, "c1003", "440300", 0);
        }
        // Calling server() again nulls DataService's cached client and API info, so the second
        // login starts on a fresh client as a different user.
        AppTestSupport.server();
        AppTestSupport.login("13800138052");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView city = main.findViewById(R.id.city);
        // Home starts on 北京 before any choice; waiting for it means the location load has finished
        // before the button is tapped.
        AppTestSupport.waitFor(() -> "北京".equals(city.getText().toString()));
        main.findViewById(R.id.cityButton).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        CityChooser chooser = Robolectric.buildActivity(CityChooser.class, choose).setup().get();
        ViewGroup current = chooser.findViewById(R.id.current_city);
        assertEquals("北京", ((TextView) current.getChildAt(0)).getText().toString());

        GridView hot = chooser.findViewById(R.id.hotCityGriduView);
        AppTestSupport.waitFor(() -> hot.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            names.append(((me.pelvarex.client.api.model.Location) hot.getAdapter().getItem(i)).getName()).append(' ');
        }
        // The hot list arrives from the server in this order, so position 2 below is 深圳.
        assertEquals("北京 上海 深圳 广州 杭州 成都 ", names.toString());
        // getView builds a fresh row for position 2; the first child of its tag group is the
        // clickable city tag.
        ViewGroup shenzhen = (ViewGroup) hot.getAdapter().getView(2, null, hot).findViewById(R.id.tag_group);
        shenzhen.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertEquals("深圳", home.getStringExtra(HomeFragment.SELECTED_CITY));
        // Feeds the chooser's result back to the first home, which finishes itself in response.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());

        MainActivity shown = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        View loading = shown.findViewById(R.id.overlayLoading);
        AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("深圳", ((TextView) shown.findViewById(R.id.city)).getText().toString());
        ListView list = shown.findViewById(R.id.job_list);
        // Expects newest-first order: the job published second is listed at position 0.
        assertEquals("深圳质量经理", ((Job) list.getItemAtPosition(0)).getTitle());
        assertEquals("深圳机械工程师", ((Job) list.getItemAtPosition(1)).getTitle());

        // The chosen city is now the current one, which can be tapped too.
        CityChooser again = Robolectric.buildActivity(CityChooser.class).setup().get();
        ((ViewGroup) again.findViewById(R.id.current_city)).getChildAt(0).performClick();
        // A chooser built with no intent still shows 深圳 as current, so the choice persists beyond
        // the intent extra.
        assertEquals("深圳", shadowOf(again).getNextStartedActivity().getStringExtra(HomeFragment.SELECTED_CITY));
    }
}
