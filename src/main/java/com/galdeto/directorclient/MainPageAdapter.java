/*
 * Builds the rows of an adapter view from a list of string maps: each row shows the map's "name",
 * loads its "img" URL into an icon, and opens a screen chosen by its numeric "id" when the icon is
 * tapped. The caller supplies the data through bindData before the view asks for rows. getView
 * reads the three keys of each map, and stores the parsed id as the icon's view tag. At tap time
 * the click listener reads that tag rather than the row position to pick the target activity.
 */
package com.galdeto.directorclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.directorclient.czda.CZDAMainActivity;
import com.galdeto.directorclient.jlcx.JLCXMainActivity;
import com.galdeto.directorclient.jrsx.JRSXMainActivity;
import com.galdeto.directorclient.jskp.JSKPMainActivity;
import com.galdeto.directorclient.jygy.JYGYNMainActivity;
import com.galdeto.directorclient.jzjy.JZJYMainActivity;
import com.galdeto.directorclient.jzzt.JZZTMainActivity;
import com.galdeto.directorclient.kprz.KPRZMainActivity;
import com.galdeto.directorclient.mzsp.MZSPMainActivity;
import com.galdeto.directorclient.tjbb.TJBBMainActivity;
import com.galdeto.directorclient.xygg.XYGGMainActivity;
import com.galdeto.directorclient.zyjk.ZYJKMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class MainPageAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to start the activities chosen by icon taps.
	 */
	private Context mContext;
    /**
     * Null until bindData is called; getCount, getItem and getView read it directly, so data must
     * be bound before the adapter is attached to a view.
     */
    private List<Map<String, String>> mList;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;
    
	public MainPageAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// One set of options shared by every displayImage call: disk cache on, memory cache off,
		// RGB_565 decoding with sampling, and ic_empty for an empty URI. The Handler is created
		// here, so the adapter must be constructed on a thread with a Looper, normally the main
		// thread.
		options = new DisplayImageOptions.Builder()//使用DisplayImageOption.Builder()来建立一个DisplayImageOption对象
		 	.showImageForEmptyUri(R.drawable.ic_empty) //设置图片Uri为空时显示的图片
			.resetViewBeforeLoading(true)  //设置图片在加载前是否重置、复位
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片的缩放方式
			.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			.displayer(new SimpleBitmapDisplayer()) //设置显示风格
			.displayer(new FadeInBitmapDisplayer(1000))//设置渐显的显示效果
			.handler(new Handler()) //设置用于回调的Handler
			.build(); //创建配置过得DisplayImageOption对象
	}
	
	/**
	 * Keeps the caller's list by reference and does not notify observers; a view already showing
	 * rows needs notifyDataSetChanged afterwards.
	 */
	public void bindData(List<Map<String, String>> list){
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a ViewHolder tag; recycled rows reuse that holder and skip
		// findViewById.
		if (null == convertView){
			// Passing parent lets the row's layout params resolve against it, while false leaves
			// attaching the row to the adapter view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(getItem(position).get("name"));
		// The id must be decimal text such as "6"; parseInt throws for null or non-numeric text.
		// The tag is overwritten on every bind, so a recycled row's icon always carries the id of
		// the item it now shows.
		holder.ivIcon.setTag(Integer.parseInt(getItem(position).get("id")));
		
		//显示图片
        imageLoader.displayImage(getItem(position).get("img"), holder.ivIcon,options);  
		
		// The anonymous listener needs an effectively final reference; each bind replaces the
		// icon's previous listener.
		final ViewHolder holder1 = holder;
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//按功能id打开对应页面
				switch ((Integer)holder1.ivIcon.getTag()) {
				// The tag picks the screen, e.g. an item whose id is "6" opens CZDAMainActivity;
				// any id outside 1 to 12 reaches default and nothing opens.
				case 1:
					mContext.startActivity(new Intent(mContext,TJBBMainActivity.class));
					break;
					
				case 2:
					mContext.startActivity(new Intent(mContext,JSKPMainActivity.class));
					break;
					
				case 3:
					mContext.startActivity(new Intent(mContext,JLCXMainActivity.class));
					break;
					
				case 4:
					mContext.startActivity(new Intent(mContext,ZYJKMainActivity.class));
					break;
					
				case 5:
					mContext.startActivity(new Intent(mContext,JRSXMainActivity.class));
					break;
					
				case 6://成长档案
					mContext.startActivity(new Intent(mContext,CZDAMainActivity.class));
					break;
					
				case 7:
					mContext.startActivity(new Intent(mContext,XYGGMainActivity.class));
					break;
					
				case 8:
					mContext.startActivity(new Intent(mContext,JZJYMainActivity.class));
					break;	
					
				case 9:
					mContext.startActivity(new Intent(mContext,KPRZMainActivity.class));
					break;
					
				case 10:
					mContext.startActivity(new Intent(mContext,JYGYNMainActivity.class));
					break;
					
				case 11:
					mContext.startActivity(new Intent(mContext,MZSPMainActivity.class));
					break;
					
				case 12:
					mContext.startActivity(new Intent(mContext,JZZTMainActivity.class));
					break;
					
				default:
					break;
				}

			}
		});
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row; getView fills only tvName and ivIcon.
	 */
	static class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
		RelativeLayout redRl;
		TextView tvNum;		
	}

}
