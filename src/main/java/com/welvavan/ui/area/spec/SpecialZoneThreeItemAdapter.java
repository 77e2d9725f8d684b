/*
 * Lays out a flat list of articles as list rows that each show up to four items side by side, each
 * with a square image and a title. setData appends or replaces the items and regroups them into
 * LineData rows of four, and getCount and getView work from those rows. Tapping a visible cell
 * opens its article through UiHelper, using the item stored as that cell's tag.
 */
package com.welvavan.ui.area.spec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.area.spec.SpecialZoneInfoThreeItemInfo;
import com.welvavan.module.area.spec.SpecialZoneInfoThreeItemInfo.SpecialZoneInfoItemThree;

import java.util.ArrayList;
import java.util.List;

public class SpecialZoneThreeItemAdapter extends BaseAdapter
{
	private Context context;
	private final int imageSize;
	/**
	 * lineDataList is rebuilt from this flat list by buildLines after every change made through
	 * setData.
	 */
	private List<SpecialZoneInfoItemThree> items = new ArrayList<SpecialZoneInfoThreeItemInfo.SpecialZoneInfoItemThree>();
	private List<LineData> lineDataList = new ArrayList<SpecialZoneThreeItemAdapter.LineData>();
	
	public SpecialZoneThreeItemAdapter(Context context)
	{
		this.context = context;
		
		// Subtracts five padding widths, one more than the four cells per row, from the screen
		// width and splits the rest four ways; a 1080 px screen with 20 px padding gives (1080 -
		// 100) / 4 = 245 px per square image.
		int columnWidth = DisplayUtils.getScreenWidth(context)
				- context.getResources().getDimensionPixelSize(
						R.dimen.item_game_head_padding) * 5;
		this.imageSize = columnWidth / 4;
	}
	
	/**
	 * With clear false the new items go after the existing ones; either way all rows are regrouped
	 * from the full list and the list view is told to redraw.
	 */
	public void setData(List<SpecialZoneInfoItemThree> data, boolean clear)
	{
		if(clear)
		{
			items.clear();
			lineDataList.clear();
		}
		
		items.addAll(data);
		buildLines();
		notifyDataSetChanged();
	}
	
	/**
	 * Walks the items four at a time and stops as soon as the list ends, so only the last row can
	 * have empty slots. Six items give two rows: items 0 to 3, then items 4 and 5 with item3 and
	 * item4 left null. An empty list gives no rows.
	 */
	private void buildLines()
	{
		lineDataList.clear();
		for(int i= 0;i < items.size(); i ++)
		{
			LineData lineData = new LineData();
			lineDataList.add(lineData);
			lineData.item1 = items.get(i);
			
			// The index also advances inside the body; after item4 the loop's own increment moves
			// to the first item of the next row.
			++ i;
			if(i >= items.size())
			{
				break;
			}
			
			lineData.item2 = items.get(i);
			
			++ i;
			if(i >= items.size())
			{
				break;
			}
			
			lineData.item3 = items.get(i);
			
			++ i;
			if(i >= items.size())
			{
				break;
			}
			
			lineData.item4 = items.get(i);
		}
	}
	
	@Override
	public int getCount()
	{
		// Counts rows, not items, so the list view asks for one view per group of four.
		return lineDataList.size();
	}

	public LineData getLineData(int position)
	{
		return lineDataList.get(position);
	}
	
	@Override
	public Object getItem(int i)
	{
		return getLineData(i);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row view has its twelve child views looked up once and kept in a ViewHolder tag;
		// recycled views reuse that holder.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_zone_one, parent, false);
			holder = new ViewHolder();
			
			holder.container1 = convertView.findViewById(R.id.container1);
			holder.desc1 = (TextView) convertView.findViewById(R.id.desc1);
			holder.image1 = (PaintView) convertView.findViewById(R.id.image1);
			
			holder.container2 = convertView.findViewById(R.id.container2);
			holder.desc2 = (TextView) convertView.findViewById(R.id.desc2);
			holder.image2 = (PaintView) convertView.findViewById(R.id.image2);
			
			holder.container3 = convertView.findViewById(R.id.container3);
			holder.desc3 = (TextView) convertView.findViewById(R.id.desc3);
			holder.image3 = (PaintView) convertView.findViewById(R.id.image3);
			
			holder.container4 = convertView.findViewById(R.id.container4);
			holder.desc4 = (TextView) convertView.findViewById(R.id.desc4);
			holder.image4 = (PaintView) convertView.findViewById(R.id.image4);
			
			// Image sizes are set only at inflation, since imageSize is fixed for the adapter's
			// lifetime and recycled views keep their layout params.
			setImageSize(holder.image1, imageSize);
			setImageSize(holder.image2, imageSize);
			setImageSize(holder.image3, imageSize);
			setImageSize(holder.image4, imageSize);
	
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LineData info = getLineData(position);
		SpecialZoneInfoItemThree itemInfo = info.item1;
		
		// Each slot is filled the same way: a present item loads its logo, sets its title and
		// becomes the cell's tag for clickListener. A missing item is hidden with INVISIBLE, so it
		// keeps its space and the filled cells stay in their columns. Visibility is set in both
		// branches because a recycled row may have shown that slot before.
		if(itemInfo != null)
		{
			holder.image1.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
			holder.desc1.setText(itemInfo.title);
			holder.container1.setVisibility(View.VISIBLE);
			holder.container1.setTag(itemInfo);
			holder.container1.setOnClickListener(clickListener);
		}
		else
		{
			holder.container1.setVisibility(View.INVISIBLE);
		}
		
		itemInfo = info.item2;
		if(itemInfo != null)
		{
			holder.image2.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
			holder.desc2.setText(itemInfo.title);
			holder.container2.setVisibility(View.VISIBLE);
			holder.container2.setTag(itemInfo);
			holder.container2.setOnClickListener(clickListener);
		}
		else
		{
			holder.container2.setVisibility(View.INVISIBLE);
		}
		
		itemInfo = info.item3;
		if(itemInfo != null)
		{
			holder.image3.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
			holder.desc3.setText(itemInfo.title);
			holder.container3.setVisibility(View.VISIBLE);
			holder.container3.setTag(itemInfo);
			holder.container3.setOnClickListener(clickListener);
		}
		else
		{
			holder.container3.setVisibility(View.INVISIBLE);
		}
		
		itemInfo = info.item4;
		if(itemInfo != null)
		{
			holder.image4.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
			holder.desc4.setText(itemInfo.title);
			holder.container4.setVisibility(View.VISIBLE);
			holder.container4.setTag(itemInfo);
			holder.container4.setOnClickListener(clickListener);
		}
		else
		{
			holder.container4.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// Reads back the item stored as the tag in getView; a view without one is ignored.
			SpecialZoneInfoItemThree info = (SpecialZoneInfoItemThree) v.getTag();
			if(info != null)
			{
				UiHelper.startArticle(v.getContext(), info.articleUrl, info.title);
			}
		}
	};
	
	/**
	 * Changes the image's existing layout params in place, so the image must already have params
	 * from inflation.
	 */
	private void setImageSize(PaintView imageView, int dimen)
	{
		imageView.getLayoutParams().height = dimen;
		imageView.getLayoutParams().width = dimen;
	}
	
	private static class ViewHolder
	{
		View container1;
		TextView desc1;
		PaintView image1;
		
		View container2;
		TextView desc2;
		PaintView image2;
		
		View container3;
		TextView desc3;
		PaintView image3;
		
		View container4;
		TextView desc4;
		PaintView image4;
	}
	
	// One row of up to four items
	private class LineData
	{
		SpecialZoneInfoItemThree item1;
		SpecialZoneInfoItemThree item2;
		SpecialZoneInfoItemThree item3;
		SpecialZoneInfoItemThree item4;
	}
}
