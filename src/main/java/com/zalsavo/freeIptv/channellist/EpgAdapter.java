package com.zalsavo.freeIptv.channellist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.TimeUtils;
import com.zalsavo.freeIptv.epgXml.EpgDialogEntry;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Lists EPG programmes. Each start time is shifted to the device's current UTC offset before
 * display.
 */
public class EpgAdapter extends BaseAdapter {
	private String currentTime;
	private Context context;
	private List<EpgDialogEntry> programs;
	private static LayoutInflater inflater = null;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
	public EpgAdapter(Context context, List<EpgDialogEntry> programs) {
		this.context = context;
		this.programs = programs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return  programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    		if (rowView == null) {
			// Inflating with a null parent means the row root's layout params are ignored.
			rowView = inflater.inflate(R.layout.item_row_epg, null);
			EpgViewHolder viewHolder = new EpgViewHolder();
			viewHolder.title = rowView.findViewById(R.id.txtitulo);
			viewHolder.subtitle = rowView.findViewById(R.id.txsubt);
			viewHolder.start = rowView.findViewById(R.id.txstart);
			viewHolder.before = rowView.findViewById(R.id.txantes);
			viewHolder.now = rowView.findViewById(R.id.txagora);
			viewHolder.next = rowView.findViewById(R.id.txprox);

			rowView.setTag(viewHolder);
			
		}

		EpgViewHolder holder = (EpgViewHolder) rowView.getTag();

		TextView title = holder.title;
		TextView subtitle = holder.subtitle;
		TextView start = holder.start;
		TextView now = holder.now;
		TextView before = holder.before;
		TextView next = holder.next;

		EpgDialogEntry programme = programs.get(position);
		String ctitle, csubtitle, cstart;

		ctitle = programme.getTitle();
		// Only the first "(n)" in the description is replaced with ".".
		csubtitle = programme.getDescription().replaceFirst("\\(n\\)", ".");

		cstart = String.valueOf(programme.getStart());
		Log.i("start", String.valueOf(cstart));
		// This drops the first 8 characters, then the last 2. A start of "yyyyMMdd203000" gives
		// startHms "203000" and startClock "2030". getStart() must yield at least 10 characters or
		// substring throws.
		String startHms = cstart.substring(8);

		// Time part of the start timestamp, without the trailing seconds
		String startClock = startHms.substring(0, startHms.length() - 2);

		subtitle.setSelected(true);

		Calendar utcNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int hora = utcNow.get(Calendar.HOUR_OF_DAY);
		Log.i("hora", String.valueOf(currentTime));

		String utcHour;
		// Pads to two digits: hour 7 becomes "07".
		if (hora <= 9) {
			utcHour = "0" + String.valueOf(hora);
		} else {
			utcHour = String.valueOf(hora);
		}

		// Shift the start hour by the device's raw UTC offset
		if (!startClock.substring(0,1).equals(utcHour)) {

			TimeZone tzd = TimeZone.getDefault();
			// getOffset(now) counts daylight saving. The minutes past the whole hours (30 for
			// +5:30) move startClock first; the whole hours go to offsetHours: UTC-3 gives "-3",
			// +5:30 gives "5".
			long offMin = TimeUnit.MILLISECONDS.toMinutes(tzd.getOffset(System.currentTimeMillis()));
			int startMin = Integer.parseInt(startClock.substring(0, 2)) * 60 + Integer.parseInt(startClock.substring(2)) + (int) (offMin % 60) + 1440;
			startClock = String.format(Locale.US, "%02d%02d", startMin / 60 % 24, startMin % 60);
			String offsetHours = String.valueOf(offMin / 60);
			// For negative offsets the sign is stripped and subtractHourOffset is used. Positive
			// offsets go to addHourOffset. The result is "HH:" plus the minutes, e.g. "2030"
			// becomes hour + ":30".
			if (offsetHours.contains("-")){
				offsetHours = offsetHours.replaceAll("-", "");
				String startMinutes = startClock.substring(2);
				startClock = TimeUtils.subtractHourOffset(offsetHours, startClock.substring(0, 2)) +":" + startMinutes;
			} else {
				offsetHours = offsetHours.replaceAll("-", "");
				String startMinutes = startClock.substring(2);
				startClock = TimeUtils.addHourOffset(offsetHours, startClock.substring(0, 2))+":" + startMinutes;
			}

			// currentTime is a field, so the shown start is whatever the last shift produced.
			currentTime = startClock;
		}

		// A leading "antes", "agora" or "proximo" picks the badge to show and is removed from the
		// title. The prefixes are checked in that order.
		if (ctitle.startsWith("antes")) {
			title.setText(ctitle.replaceFirst("antes", ""));
			before.setVisibility(View.VISIBLE);
		}else{
			before.setVisibility(View.GONE);
			title.setText(ctitle);
			if (ctitle.startsWith("agora")){
				title.setText(ctitle.replaceFirst("agora", ""));
				now.setVisibility(View.VISIBLE);
			}else{
				now.setVisibility(View.GONE);
				title.setText(ctitle);
				if (ctitle.startsWith("proximo")){
					title.setText(ctitle.replaceFirst("proximo", ""));
					next.setVisibility(View.VISIBLE);
				}else{
					next.setVisibility(View.GONE);
					title.setText(ctitle);
				}
			}
		}
		subtitle.setText(csubtitle);
		start.setText(currentTime);
		return rowView;
	}

	private static class EpgViewHolder {
		private TextView title = null;
		private TextView subtitle = null;
		private TextView start = null;
		private TextView now = null;
		private TextView before = null;
		private TextView next = null;
	}
}
