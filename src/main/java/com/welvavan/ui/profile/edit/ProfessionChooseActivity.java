/*
 * Lets the user pick an industry aspect and a detail from a two-column list loaded from a bundled
 * table, then enter a company and position, and returns the edited PersonCareer to the caller as a
 * result. The career object comes from the launching intent or the saved-instance bundle under
 * PERSON_CAREER_CHOOSE_KEY. The list clicks change it in place, and saveAndFinish finalizes it.
 * getSelectionStatus reads the stored detail to decide which of two panels refreshStatusView
 * shows: the profession list with no save button, or the work form with save visible. The details
 * "无" and "学生" skip the work form and clear company and position.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.PersonCareer;
import com.welvavan.data.profile.edit.ProfessionInfo;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.edit.ProfessionAspectAdapter;
import com.welvavan.ui.itemadapter.profile.edit.ProfessionDetailAdapter;
import com.welvavan.utils.profile.ProfileDataUtils;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.simple.colorful.setter.HintColorSetter;

public class ProfessionChooseActivity extends HTBaseActivity {
	public static final String PERSON_CAREER_CHOOSE_KEY = "PERSON_CAREER_CHOOSE";
	private final String TAG = "ProfessionChooseActivity";

	private Context mContext;
	/**
	 * Single mutable record for the whole screen: every click handler writes into it and
	 * saveAndFinish returns it. onCreate replaces a missing one with a fresh instance, so later
	 * code can use it without a null check.
	 */
	private PersonCareer career;
	private ProfessionInfo professionInfo;

	private View professionView, workView;
	private ListView directoryListView, subDirectoryListView;

	private ProfessionAspectAdapter aspectAdapter;
	private ProfessionDetailAdapter detailAdapter;

	private ImageView aspectLogoView;
	private TextView aspectDetailText, companyTipView, positionTipView;
	private EditText companyEdit, positionEdit;

	/**
	 * Only these two states exist; getSelectionStatus maps the stored detail onto them.
	 */
	private final int STATUS_NONE = 0;
	private final int STATUS_SELECTED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_choose);

		mContext = this;
		// A recreated activity reads the bundle written by onSaveInstanceState, so choices already
		// made win over the values the caller first passed.
		if (savedInstanceState == null) {
			this.career = getIntent().getParcelableExtra(PERSON_CAREER_CHOOSE_KEY);
		} else {
			career = savedInstanceState.getParcelable(PERSON_CAREER_CHOOSE_KEY);
		}
		if (career == null) {
			career = new PersonCareer();
		}
		initTopBar();
		findViews();
		bindListeners();
		// initData must follow findViews, because refreshStatusView touches professionView,
		// workView and titleRightButton.
		initData();
	}

	private void initTopBar() {
		// ui
		headerActionView.setVisibility(View.GONE);
		headerExtraView.setVisibility(View.GONE);

		// event
		headerLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.getInstance().trackEvent("click_career_edit_back");
				finish();
			}
		});
		titleRightButton.setText(R.string.save);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
				EventTracker.getInstance().trackEvent("click_career_edit_save");
			}
		});
	}

	/**
	 * Shows exactly one of the two panels. The save button is offered only once a detail that
	 * needs a company and position is stored.
	 */
	private void refreshStatusView() {
		int status = getSelectionStatus();
		if (status == STATUS_NONE) {
			setTitleText("选择你从事的行业");
			titleRightButton.setVisibility(View.GONE);
			professionView.setVisibility(View.VISIBLE);
			workView.setVisibility(View.GONE);
		} else {
			setTitleText("填写你的职业");
			titleRightButton.setVisibility(View.VISIBLE);
			titleRightButton.setText("保存");
			professionView.setVisibility(View.GONE);
			workView.setVisibility(View.VISIBLE);
		}
	}

	private void findViews() {
		// ui
		professionView = findViewById(R.id.ll_profession_view);
		workView = findViewById(R.id.ll_work_view);

		directoryListView = (ListView) findViewById(R.id.lv_career_directory);
		subDirectoryListView = (ListView) findViewById(R.id.lv_career_subdirectory);

		aspectLogoView = (ImageView) findViewById(R.id.iv_profession_aspect_logo);
		aspectDetailText = (TextView) findViewById(R.id.tv_profession_aspect_and_detail);
		companyTipView = (TextView) findViewById(R.id.tv_company_tip);
		positionTipView = (TextView) findViewById(R.id.tv_position_tip);
		companyEdit = (EditText) findViewById(R.id.edt_input_company);
		positionEdit = (EditText) findViewById(R.id.edt_input_position);

		// A swipe-back starting at the left edge is tracked with the same event as the back
		// button.
		this.getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollOverThreshold() {
			}

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
				// 1 is the left edge
				if (edgeFlag == 1) {
					EventTracker.getInstance().trackEvent("click_career_edit_back");
				}
			}
		});
	}

	private void bindListeners() {
		directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an aspect stores it in career at once and reloads the right column with
				// that aspect's details. The previously chosen detail stays in career until a
				// sub-list item is tapped.
				ProfessionInfo.ProfessionItem item = (ProfessionInfo.ProfessionItem) parent.getAdapter()
						.getItem(position);
				if (item != null) {
					aspectAdapter.setSelectedPosition(position);
					detailAdapter.setData(item.professionDetail);
					career.setProfessionAspect(item.professionAspect);
				}
			}
		});
		subDirectoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getAdapter().getItem(position);
				if (item != null) {
					career.setProfessionDetail(item);
					// "无" and "学生" need no company or position, so they are saved right away
					if ("无".equals(item) || "学生".equals(item)) {
						saveAndFinish();
					} else {
						// Any other detail moves to the work panel; refreshStatusView must run
						// after setProfessionDetail because it reads the new detail.
						refreshStatusView();
						showSelection();
					}
				}
			}
		});
		findViewById(R.id.rly_selected_profession).setOnClickListener(clickListener);

		companyEdit.setOnFocusChangeListener(focusChangeListener);
		positionEdit.setOnFocusChangeListener(focusChangeListener);
	}

	/**
	 * Swaps the hint for a label above each field. Gaining focus shows the label and clears the
	 * hint. Losing focus restores the hint and hides the label only if nothing was typed, so a
	 * filled field keeps its label.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			if (R.id.edt_input_company == id) {
				if (hasFocus) {
					companyTipView.setVisibility(View.VISIBLE);
					companyEdit.setHint("");
				} else {
					if (CollectionUtils.isEmpty(companyEdit.getText())) {
						companyTipView.setVisibility(View.GONE);
						companyEdit.setHint("公司");
					}
				}
			} else if (R.id.edt_input_position == id) {
				if (hasFocus) {
					positionTipView.setVisibility(View.VISIBLE);
					positionEdit.setHint("");
				} else {
					if (CollectionUtils.isEmpty(positionEdit.getText())) {
						positionTipView.setVisibility(View.GONE);
						positionEdit.setHint("职位");
					}
				}
			}
		}
	};

	/**
	 * Lets the user go back from the work panel to reselect. It switches the panels directly
	 * instead of calling refreshStatusView, because career still holds a detail and
	 * refreshStatusView would keep the work panel shown.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.rly_selected_profession == id) {
				DisplayUtils.hideSoftKeyboard(v);
				professionView.setVisibility(View.VISIBLE);
				workView.setVisibility(View.GONE);
				titleRightButton.setVisibility(View.GONE);
				setTitleText("选择你从事的行业");
			}
		}
	};

	private void initData() {
		refreshStatusView();

		aspectAdapter = new ProfessionAspectAdapter(mContext);
		detailAdapter = new ProfessionDetailAdapter(mContext);
		directoryListView.setAdapter(aspectAdapter);
		subDirectoryListView.setAdapter(detailAdapter);

		professionInfo = ProfileDataUtils.loadProfession(mContext, "parse/json/trade_table.txt");
		String professionAspect = career.getProfessionAspect();
		// -1 marks no match. A stored aspect that is absent from the table stays -1 and falls back
		// to row 0, while career keeps its unmatched aspect string.
		int position = -1;
		if (!CollectionUtils.isEmpty(professionAspect)) {
			for (int i = 0; i < professionInfo.list.size(); i++) {
				ProfessionInfo.ProfessionItem item = professionInfo.list.get(i);
				if (professionAspect.equals(item.professionAspect)) {
					position = i;
					break;
				}
			}
		} else {
			// With no stored aspect, the first row is preselected and written into career, so
			// showSelection and saving see the same aspect the list highlights.
			position = 0;
			career.setProfessionAspect(professionInfo.list.get(0).professionAspect);
		}
		if (-1 == position) {
			position = 0;
		}
		aspectAdapter.setData(professionInfo.list, position);
		detailAdapter.setData(professionInfo.list.get(position).professionDetail);

		// Pre-fills the work panel only for details that lead there, matching the rule in
		// getSelectionStatus.
		String professionDetail = career.getProfessionDetail();
		if (!CollectionUtils.isEmpty(professionDetail) &&
				!"无".equals(professionDetail) && !"学生".equals(professionDetail)) {
			showSelection();
		}
	}

	private void showSelection() {
		// Quotes the aspect and detail joined by "|"; for example, aspect A with detail B shows
		// A|B inside the quotes. Company and position are written only when non-empty, so empty
		// values leave the field's hint in place.
		Drawable drawable = ProfileDataUtils.getProfessionIcon(mContext, career.getProfessionAspect());
		aspectLogoView.setImageDrawable(drawable);
		String str = "你已选择\"" + career.getProfessionAspect() + "|" + career.getProfessionDetail() + "\"";
		aspectDetailText.setText(str);
		if (!CollectionUtils.isEmpty(career.getCompany())) {
			companyTipView.setVisibility(View.VISIBLE);
			companyEdit.setText(career.getCompany());
		}
		if (!CollectionUtils.isEmpty(career.getPosition())) {
			positionTipView.setVisibility(View.VISIBLE);
			positionEdit.setText(career.getPosition());
		}
	}

	/**
	 * Copies the typed text into career first, then clears it for details that have no work form.
	 * An empty detail or "学生" keeps the aspect but drops company and position. "无" also clears the
	 * aspect and detail, so the result carries no profession at all.
	 */
	private void saveAndFinish() {
		career.setCompany(companyEdit.getText().toString());
		career.setPosition(positionEdit.getText().toString());
		if (CollectionUtils.isEmpty(career.getProfessionDetail()) ||
				"无".equals(career.getProfessionDetail()) || "学生".equals(career.getProfessionDetail())) {
			career.setCompany("");
			career.setPosition("");
		}
		if ("无".equals(career.getProfessionDetail())) {
			career.setProfessionAspect("");
			career.setProfessionDetail("");
		}
		Intent i = new Intent();
		i.putExtra(PERSON_CAREER_CHOOSE_KEY, career);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Back leaves without calling setResult, so the caller receives no edited career; only
	 * saveAndFinish returns one.
	 */
	@Override
	public void onBackPressed() {
		EventTracker.getInstance().trackEvent("click_career_edit_back");
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PERSON_CAREER_CHOOSE_KEY, career);
	}

	private int getSelectionStatus() {
		String professionDetail = career.getProfessionDetail();
		if (CollectionUtils.isEmpty(professionDetail) || "无".equals(professionDetail)
				|| "学生".equals(professionDetail)) {
			return STATUS_NONE;
		}
		return STATUS_SELECTED;
	}

	@Override
	protected void applyTheme(ThemeBuilder builder) {
		super.applyTheme(builder);
		// The adapters are created in initData, so the null checks keep their list setters from
		// being added before they exist.
		if (null != aspectAdapter && aspectAdapter instanceof Themeable) {
			ColorfulSetter setter = new ColorfulSetter(directoryListView);
			setter.setAdapter((Themeable) aspectAdapter);
			builder.addSetter(setter);
		}
		if (null != detailAdapter && detailAdapter instanceof Themeable) {
			ColorfulSetter setter = new ColorfulSetter(subDirectoryListView);
			setter.setAdapter((Themeable) detailAdapter);
			builder.addSetter(setter);
		}

		// The remaining setters map view ids to theme attributes; the hint colors of the two
		// inputs go through HintColorSetter.
		builder.setBackgroundColor(R.id.ll_career_directory, R.attr.backgroundDefault)
				.setBackgroundColor(R.id.ll_career_subdirectory, R.attr.splitColorDim3)
				.setBackgroundColor(R.id.ll_work_view, R.attr.backgroundDefault)
				.setTextColor(R.id.tv_profession_aspect_and_detail, android.R.attr.textColorPrimary)
				.setTextColor(R.id.tv_reselect_profession, android.R.attr.textColorTertiary)
				.setCompoundDrawable(R.id.tv_reselect_profession, R.attr.drawableArrowRightSetting, 2)
				.setBackgroundColor(R.id.split, R.attr.splitColor)
				.setBackgroundColor(R.id.split1, R.attr.splitColor)
				.setTextColor(R.id.tv_company_tip, android.R.attr.textColorPrimary)
				.setTextColor(R.id.edt_input_company, android.R.attr.textColorPrimary)
				.addSetter(new HintColorSetter(companyEdit, android.R.attr.textColorTertiary))
				.setTextColor(R.id.tv_position_tip, android.R.attr.textColorPrimary)
				.setTextColor(R.id.edt_input_position, android.R.attr.textColorPrimary)
				.addSetter(new HintColorSetter(positionEdit, android.R.attr.textColorTertiary));

	}
}
