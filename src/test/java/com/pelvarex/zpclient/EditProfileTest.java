/*
 * Walks a logged-in user through the profile editor. open waits out the loading overlay, and then
 * the fields are filled and a bad e-mail is refused on save. Company, city and industry are picked
 * through the selector activity and two pop-ups, and a final save must finish the activity and
 * change the user on the server. A second editor then receives a company the server does not know,
 * handed in directly as a result, and must stay open. pickFromPopup, tap and indexOf find
 * SimpleItem entries by name, so the test does not depend on their order.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.model.SimpleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the profile loads, is edited (company, city, industry) and saved; bad e-mail and unknown company are refused. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void editAndSaveProfile() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138011");
        EditProfileActivity edit = open();
        // The expected default name ends with the last four digits of the login phone.
        assertEquals("用户8011", ((EditText) edit.findViewById(R.id.nameInput)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameInput)).setText("小王");
        ((EditText) edit.findViewById(R.id.realNameInput)).setText("王小明");
        edit.findViewById(R.id.female).performClick();
        ((EditText) edit.findViewById(R.id.emailInput)).setText("wang@");
        // The refusal of "wang@" is checked right away with no wait, so it must be shown
        // synchronously.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.emailInput)).setText("wang@example.com");

        edit.findViewById(R.id.companyInput).performClick();
        // The company field starts the selector for a result with EXTRA_REFERRER set to true; the
        // same intent builds the selector and later routes its result back.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_REFERRER, false));
        SelectCompanyActivity select = Robolectric.buildActivity(SelectCompanyActivity.class, pick).setup().get();
        ((EditText) select.findViewById(R.id.keywordInput)).setText("科技");
        ListView companies = select.findViewById(R.id.company_list);
        // The keyword is expected to match exactly two companies; performItemClick(1) picks the
        // second, whose name must then fill the company field.
        AppTestSupport.waitFor(() -> companies.getAdapter().getCount() == 2);
        shadowOf(companies).performItemClick(1);
        // The two activities are built separately, so the selector's result code and intent are
        // handed to the editor by hand.
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("杭州启明教育科技有限公司", ((TextView) edit.findViewById(R.id.companyInput)).getText().toString());

        // The city is picked as a province, then a city; the industry below shows as "industry -
        // function".
        pickFromPopup(edit.findViewById(R.id.cityRow), R.id.provinceList, R.id.cityList, "广东", "深圳");
        assertEquals("深圳", ((TextView) edit.findViewById(R.id.cityInput)).getText().toString());
        pickFromPopup(edit.findViewById(R.id.industryRow), R.id.industryList, R.id.functionList, "金融", "证券投资");
        assertEquals("金融 - 证券投资", ((TextView) edit.findViewById(R.id.industryInput)).getText().toString());

        // The save is asynchronous, so the test waits for the editor to finish; the server copy is
        // then joined into one string, where false comes from the female click and c1004 is the id
        // of the chosen company.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        People me = DataService.currentUser();
        assertEquals("小王 王小明 false wang@example.com c1004 深圳 证券投资", me.getName() + " " + me.getRealName() + " "
                + me.isMale() + " " + me.getEmail() + " " + me.getCompanyId() + " " + me.getCity() + " " + me.getIndustry());

        // a company the server does not know is refused with its own message
        EditProfileActivity again = open();
        // The reopened editor must show the saved name, proving that the form loads what the save
        // stored.
        assertEquals("小王", ((EditText) again.findViewById(R.id.nameInput)).getText().toString());
        again.findViewById(R.id.companyInput).performClick();
        Company unknown = new Company();
        unknown.setCompanyName("不存在的公司");
        // -1 is Activity.RESULT_OK; the Company travels under EXTRA_UID with only its name set.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, -1,
                new Intent().putExtra(Intent.EXTRA_UID, unknown));
        shadowOf(again).clickMenuItem(R.id.action_save);
        // The server's refusal arrives later, so the test waits for its message and then checks
        // that the editor stayed open.
        AppTestSupport.waitFor(() -> "公司不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    private static EditProfileActivity open() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The profile loads after setup(), so the editor is returned only once the loading overlay
        // is GONE.
        AppTestSupport.waitFor(() -> edit.findViewById(R.id.overlayLoading).getVisibility() == View.GONE);
        return edit;
    }

    /** Taps the row, then the parent and the child by name in the pop-up's two lists. */
    private static void pickFromPopup(View row, int firstId, int secondId, String parent, String child) throws Exception {
        row.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView first = popup.getContentView().findViewById(firstId);
        ListView second = popup.getContentView().findViewById(secondId);
        // Both lists are filled later, so their adapters must exist before any tap; the child list
        // is refilled after the parent tap, which is why its name is polled for next.
        AppTestSupport.waitFor(() -> first.getAdapter() != null && second.getAdapter() != null);
        tap(first, parent);
        AppTestSupport.waitFor(() -> indexOf(second, child) >= 0);
        tap(second, child);
        // Choosing the child must close the pop-up.
        assertFalse(popup.isShowing());
    }

    private static void tap(ListView list, String name) {
        // The row view is built through the adapter and clicked directly, so it is the row view's
        // own click listener that runs, not the list's item click.
        list.getAdapter().getView(indexOf(list, name), null, list).performClick();
    }

    /**
     * A linear search by SimpleItem name; -1 when the name is absent, which the wait for the child
     * name relies on.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SimpleItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
