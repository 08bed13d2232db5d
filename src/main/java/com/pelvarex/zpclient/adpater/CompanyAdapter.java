/*
 * Renders a list of companies, each row showing the name, an industry/type/size line and a logo.
 * The logo is loaded through ImageLoader from the company's logo id, or replaced by a default icon
 * when there is none. setCompanyList swaps the list without notifying observers.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.ImageUtil;

import java.util.List;

import me.pelvarex.client.api.model.Company;

public class CompanyAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<Company> mCompanyList;
	private DisplayImageOptions options;

	public CompanyAdapter(Context context, List<Company> companyList) {
		mContext = context;
		this.mCompanyList = companyList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = ImageUtil.getDefaultDisplayOptions();
	}

	public void setCompanyList(List<Company> companyList) {
		mCompanyList = companyList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mCompanyList == null ? 0 : mCompanyList.size();
	}

	@Override
	public Company getItem(int position) {
		return this.mCompanyList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = this.mInflater.inflate(R.layout.select_company_list_item, parent, false);
		}

		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView description = (TextView) view.findViewById(R.id.description);

		Company company = this.mCompanyList.get(position);

		name.setText(company.getCompanyName());
		// Plain concatenation, so fields A, B and C give "A/B/C", and a null field appears as the
		// text "null".
		description.setText(company.getCompanyIndustry() + "/" + company.getCompanyType() + "/" + company.getCompanySize());
		
		if (!TextUtils.isEmpty(company.getLogoId())) {
			// The logo id is used as the image URI.
			ImageLoader.getInstance().displayImage(company.getLogoId(), logo,options);
		} else {
			// Cancelling first stops a load started for this view's earlier row from replacing the
			// default icon.
			ImageLoader.getInstance().cancelDisplayTask(logo);
			logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));
		}

		return view;

	}
}
