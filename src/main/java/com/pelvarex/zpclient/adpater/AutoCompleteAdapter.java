/*
 * Supplies company suggestions to an auto-complete field. Each filter pass starts a
 * CompanyAutoCompleteTask that asks DataService for companies matching the typed text. Meanwhile
 * the pass narrows the current mList to names starting with that text, ignoring case.
 * publishResults shows that local result at once. When the task completes, its onPostExecute
 * replaces mList with the server's answer. Rows show the company logo through ImageLoader, or a
 * default icon when there is no logo id.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.model.Company;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private List<Company> mList = new ArrayList<Company>();
	private Context mContext;
	private DisplayImageOptions options;

	public AutoCompleteAdapter(Context context) {
		mContext = context;
		options = ImageUtil.getDefaultDisplayOptions();
	}

	@Override
	public int getCount() {
		// mList can become null when a task or filter result is null, so a null list counts as
		// zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Company company = mList.get(position);
		View view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.auto_complete_item, null);
		} else {
			view = convertView;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.logo);
		
		// The logo id is passed to ImageLoader as the image URI. Without one, any pending load on
		// this recycled ImageView is cancelled so it cannot later show the previous row's logo.
		if (!TextUtils.isEmpty(company.getLogoId())) {
			ImageLoader.getInstance().displayImage(company.getLogoId(), imageView,options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));
		}

		TextView companyNameTextView = (TextView) view.findViewById(R.id.name);
		companyNameTextView.setText(company.getCompanyName());
		return view;
	}

	private class CompanyAutoCompleteTask extends AsyncTask<String, Void, List<Company>> {

		@Override
		protected List<Company> doInBackground(String... params) {

			// Cancellation is checked only before the request is made.
			if (isCancelled()) {
				return null;
			}
			return DataService.autoCompleteCompany(params[0], 10);
		}

		@Override
		protected void onPostExecute(List<Company> result) {

			mList = result;
			// An empty or null result invalidates the data set; a non-empty one refreshes it.
			if (result == null || result.size() <= 0) {
				notifyDataSetInvalidated();
			} else {
				notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public Filter getFilter() {
		// Created once, so every call returns the same filter instance.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	public List<Company> getList() {
		return mList;
	}

	public void setList(List<Company> mList) {
		this.mList = mList;
	}

	private MyFilter myFilter;

	private class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults result = new FilterResults();
			CompanyAutoCompleteTask task = new CompanyAutoCompleteTask();
			// A new task starts for every filter pass, and earlier tasks are not cancelled. mList
			// therefore ends up holding whichever server answer finishes last.
			task.execute(constraint.toString());
			// The UI thread replaces mList when a task finishes, so this pass reads one list of
			// its own and writes nothing back.
			List<Company> list = mList;
			if (list == null) {
				list = new ArrayList<Company>();
			}

			if (constraint == null || constraint.length() == 0) {
				// 没有过滤的内容，则使用源数据
				result.values = list;
				result.count = list.size();
			} else {
				// Lower-casing both sides makes the prefix match ignore case: "ab" matches "Abc
				// Ltd" but not "Cab".
				String filterString = constraint.toString().toLowerCase();
				int count = list.size();
				List<Company> newValues = new ArrayList<Company>();
				Company company;
				for (int i = 0; i < count; i++) {
					company = list.get(i);
					if (company != null && company.getCompanyName() != null && company.getCompanyName().toLowerCase().startsWith(filterString)) {
						newValues.add(company);
					}
				}
				result.values = newValues;
				result.count = newValues.size();
			}
			return result;
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// The company name is the text written into the field when a suggestion is picked.
			return ((Company) resultValue).getCompanyName();
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filtered values become the rows, until the server's answer for this text
			// replaces them; the count decides between refresh and invalidate.
			mList = (List<Company>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}
}
