/*
 * Fills a list with one row per map of strings: a name, a date, text run through ExpressionTool,
 * an icon image, and up to nine image slots loaded with Universal Image Loader. bindData must run
 * before the list calls getCount, because mList stays null until then. addData appends to that
 * same list. getView reuses rows through a ViewHolder, hides slots whose URL is empty, and tags
 * each shown slot with one shared URL array. onClick turns the tapped slot into an index into that
 * array and opens ImagePagerActivity there.
 */
package com.galdeto.directorclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.directorclient.R;
import com.galdeto.directorclient.imagepager.ImagePagerActivity;
import com.galdeto.directorclient.utils.ExpressionTool;
import com.galdeto.directorclient.utils.URLList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class JYGYShowAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context mContext;
	private List<Map<String, String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached on disk but not in memory, decoded as RGB_565 and faded in over 1000 ms.
	 * The later displayer call is the one that counts. The Handler is made in the constructor, so
	 * it is bound to the looper of the thread that builds the adapter.
	 */
	DisplayImageOptions options;
	public JYGYShowAdapter(Context context)
	{
		super();
		mContext = context;
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.displayer(new FadeInBitmapDisplayer(1000))
		.handler(new Handler())
		.build();
	}

	/**
	 * Keeps the caller's list itself, so later addData calls change that list. The caller must
	 * call notifyDataSetChanged.
	 */
	public void bindData(List<Map<String, String>> list)
	{
		mList = list;
	}

	/**
	 * Throws if bindData has not run yet, and does not refresh the list by itself.
	 */
	public void addData(Map<String, String> map)
	{
		mList.add(map);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it is not stable when rows are added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder;
		// A row is inflated only when there is no recycled view. The holder goes into the view's
		// tag so reused rows skip the findViewById calls.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jygy_third_list_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.nameText);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.timeText);
			mHolder.tvContent = (TextView) convertView.findViewById(R.id.nrText);
			
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			mHolder.ivImage1 = (ImageView) convertView.findViewById(R.id.image1);
			mHolder.ivImage2 = (ImageView) convertView.findViewById(R.id.image2);
			mHolder.ivImage3 = (ImageView) convertView.findViewById(R.id.image3);
			mHolder.ivImage4 = (ImageView) convertView.findViewById(R.id.image4);
			mHolder.ivImage5 = (ImageView) convertView.findViewById(R.id.image5);
			mHolder.ivImage6 = (ImageView) convertView.findViewById(R.id.image6);
			mHolder.ivImage7 = (ImageView) convertView.findViewById(R.id.image7);
			mHolder.ivImage8 = (ImageView) convertView.findViewById(R.id.image8);
			mHolder.ivImage9 = (ImageView) convertView.findViewById(R.id.image9);
			
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		//setData
		
		mHolder.tvAuthor.setText(getItem(position).get("name"));
		mHolder.tvDate.setText(getItem(position).get("date"));
		mHolder.tvContent.setText(ExpressionTool.parseFaceByText(mContext, getItem(position).get("content")));
		
		// "img" is appended to the login server's upload folder, while img1 to img9 are used as full URLs.
		imageLoader.displayImage(URLList.URL_LOGIN + URLList.URL_JYGY_SHOW_ADP+getItem(position).get("img"), mHolder.ivIcon, options);
		// All nine slots are loaded even when their URL is empty. The visibility checks below then
		// hide the empty ones.
		imageLoader.displayImage(getItem(position).get("img1"), mHolder.ivImage1, options);
		imageLoader.displayImage(getItem(position).get("img2"), mHolder.ivImage2, options);
		imageLoader.displayImage(getItem(position).get("img3"), mHolder.ivImage3, options);
		imageLoader.displayImage(getItem(position).get("img4"), mHolder.ivImage4, options);
		imageLoader.displayImage(getItem(position).get("img5"), mHolder.ivImage5, options);
		imageLoader.displayImage(getItem(position).get("img6"), mHolder.ivImage6, options);
		imageLoader.displayImage(getItem(position).get("img7"), mHolder.ivImage7, options);
		imageLoader.displayImage(getItem(position).get("img8"), mHolder.ivImage8, options);
		imageLoader.displayImage(getItem(position).get("img9"), mHolder.ivImage9, options);
		
		String[] imgurls;
		String img1 = getItem(position).get("img1");
		String img2 = getItem(position).get("img2");
		String img3 = getItem(position).get("img3");
		String img4 = getItem(position).get("img4");
		String img5 = getItem(position).get("img5");
		String img6 = getItem(position).get("img6");
		String img7 = getItem(position).get("img7");
		String img8 = getItem(position).get("img8");
		String img9 = getItem(position).get("img9");
		// Cuts the array after the highest non-empty slot. For example, img1 to img3 set and img4
		// to img9 "" gives a length of 3. Empty slots before that point stay in as "". Every key
		// from img1 to img9 must be present and non-null, or equals throws. If only img1 is
		// reached, the array holds it even when it is empty.
		if(!img9.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4,img5,img6,img7,img8,img9};
		}else if(!img8.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4,img5,img6,img7,img8};
		}else if(!img7.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4,img5,img6,img7};
		}else if(!img6.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4,img5,img6};
		}else if(!img5.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4,img5};
		}else if(!img4.equals(""))
		{
			imgurls = new String[]{img1,img2,img3,img4};
		}else if(!img3.equals(""))
		{
			imgurls = new String[]{img1,img2,img3};
		}else if(!img2.equals(""))
		{
			imgurls = new String[]{img1,img2};
		}else
		{
			imgurls = new String[]{img1};
		}
		
		
		// Each slot is shown only when its own URL is non-empty. Every shown slot gets the same
		// imgurls array as its tag. Hidden slots may keep the listener and tag of a recycled row,
		// but a GONE view cannot be tapped.
		if(!getItem(position).get("img1").equals(""))
		{
			mHolder.ivImage1.setVisibility(View.VISIBLE);
			mHolder.ivImage1.setOnClickListener(this);
			mHolder.ivImage1.setTag(imgurls);
		}else
		{
			mHolder.ivImage1.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img2").equals(""))
		{
			mHolder.ivImage2.setVisibility(View.VISIBLE);
			mHolder.ivImage2.setOnClickListener(this);
			mHolder.ivImage2.setTag(imgurls);
		}else
		{
			mHolder.ivImage2.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img3").equals(""))
		{
			mHolder.ivImage3.setVisibility(View.VISIBLE);
			mHolder.ivImage3.setOnClickListener(this);
			mHolder.ivImage3.setTag(imgurls);
		}else
		{
			mHolder.ivImage3.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img4").equals(""))
		{
			mHolder.ivImage4.setVisibility(View.VISIBLE);
			mHolder.ivImage4.setOnClickListener(this);
			mHolder.ivImage4.setTag(imgurls);
		}else
		{
			mHolder.ivImage4.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img5").equals(""))
		{
			mHolder.ivImage5.setVisibility(View.VISIBLE);
			mHolder.ivImage5.setOnClickListener(this);
			mHolder.ivImage5.setTag(imgurls);
		}else
		{
			mHolder.ivImage5.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img6").equals(""))
		{
			mHolder.ivImage6.setVisibility(View.VISIBLE);
			mHolder.ivImage6.setOnClickListener(this);
			mHolder.ivImage6.setTag(imgurls);
		}else
		{
			mHolder.ivImage6.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img7").equals(""))
		{
			mHolder.ivImage7.setVisibility(View.VISIBLE);
			mHolder.ivImage7.setOnClickListener(this);
			mHolder.ivImage7.setTag(imgurls);
		}else
		{
			mHolder.ivImage7.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img8").equals(""))
		{
			mHolder.ivImage8.setVisibility(View.VISIBLE);
			mHolder.ivImage8.setOnClickListener(this);
			mHolder.ivImage8.setTag(imgurls);
		}else
		{
			mHolder.ivImage8.setVisibility(View.GONE);
		}
		
		if(!getItem(position).get("img9").equals(""))
		{
			mHolder.ivImage9.setVisibility(View.VISIBLE);
			mHolder.ivImage9.setOnClickListener(this);
			mHolder.ivImage9.setTag(imgurls);
		}else
		{
			mHolder.ivImage9.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Reads the array set in getView and maps image1 to image9 onto 0 to 8. This works because the
	 * array always starts at img1. For example, tapping image3 in a row with three URLs gives pos
	 * 2, the third URL.
	 */
	@Override
	public void onClick(View v)
	{
		int pos = -1;
		String[] imgurls = (String[]) v.getTag();
		switch (v.getId())
		{
		case R.id.image1:
			pos = 0;
			break;
		case R.id.image2:
			pos = 1;
			break;
		case R.id.image3:
			pos = 2;
			break;
		case R.id.image4:
			pos = 3;
			break;
		case R.id.image5:
			pos = 4;
			break;
		case R.id.image6:
			pos = 5;
			break;
		case R.id.image7:
			pos = 6;
			break;
		case R.id.image8:
			pos = 7;
			break;
		case R.id.image9:
			pos = 8;
			break;
		default:
			break;
		}
		// Only a view outside the nine slot ids leaves pos at -1, and then nothing opens.
		if(pos != -1)
		{
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("images", imgurls);
			intent.putExtra("image_index", pos);
			// The descriptions array has the same length as the images but holds only nulls.
			intent.putExtra("descrs", new String[imgurls.length]);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Holds a row's views, found once when the row is inflated.
	 */
	static class ViewHolder
	{
		TextView tvAuthor, tvDate, tvContent;
		ImageView ivIcon,ivImage1,ivImage2,ivImage3
		,ivImage4,ivImage5,ivImage6,ivImage7,ivImage8,ivImage9;
	}


}
