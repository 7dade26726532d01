/*
 * Renders one tab bar cell: a short label or a longer description, an icon chosen by mode,
 * selection and download state, and an optional progress bar. bind must run first, because it
 * finds the child views, sets the icon paths and builds the activity record that refreshIcon and
 * getActivityRecord rely on. The item registers with Application on construction and reacts to its
 * messages, showing download progress and reloading the icon when a download completes. Selection,
 * text mode and completion changes all lead into refreshIcon, which keeps colours and images
 * consistent.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.app.DBSubordinateActivityRecord;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.MessageHandler;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.database.entities.AppTab;
import com.gardano.matemate.database.entities.AppTabType;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.FontLoader;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;
import com.gardano.matemate.ui.MapActivity;
import com.gardano.matemate.ui.NavigationActivity;
import com.gardano.matemate.ui.RootActivity;
import com.gardano.matemate.ui.ServiceAlertSystemsActivity;
import com.gardano.matemate.ui.SettingsActivity;

public class TabBarItem extends RelativeLayout implements MessageHandler
{
	/**
	 * True shows the small icon with the name label; false shows the large icon with the
	 * description label.
	 */
	private boolean textMode = true;
	
	protected TextView label;
	protected TextView labelBig;
	protected ImageView icon;
	protected ProgressBar progress;
	/**
	 * When true, the background uses the "on" drawable and the content block is hidden but keeps
	 * its space.
	 */
	private boolean backgroundActive;
	
	protected AppTab tabDefinition;
	protected TabBar tabBar;
	private String alias;
	
	protected String smallIconPath;
	protected String smallIconSelectedPath;
	protected String largeIconPath;
	protected String largeIconSelectedPath;
	protected String smallIconNotDownloadedPath;
	protected String largeIconNotDownloadedPath;
	
	/**
	 * Wraps the intent that bind chooses from the tab type; it is handed out by getActivityRecord.
	 */
	private DBSubordinateActivityRecord activityRecord;
	
	/**
	 * False until refreshIcon runs; completion messages clear it so the icon is reloaded.
	 */
	private boolean iconsLoaded;
	
	private boolean highlighted;
	/**
	 * Only sets the flag. The background shows it at the next refreshIcon or setBackgroundActive
	 * change, and nothing is redrawn here.
	 */
	public final void forceHighlight()
	{
		this.highlighted = true;
	}
		
	public TabBarItem(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		// onMessage can arrive from here on; it reads tabDefinition's alias, which bind sets.
		Application.getInstance().addListener(this);
	}
	 
	/**
	 * Swaps both labels for the progress bar. An amount of 0 makes the bar indeterminate, as
	 * markUnavailable uses when a download starts, while a value such as 40 is shown as
	 * determinate progress.
	 */
	private void updateProgress(int progressAmt)
	{
		if (progress != null)
		{
			if(progress.getVisibility() == View.GONE)
			{
				progress.setVisibility(View.VISIBLE);
				label.setVisibility(View.GONE);
				labelBig.setVisibility(View.GONE);
			}
			label.setVisibility(View.GONE);
			labelBig.setVisibility(View.GONE);
			progress.setProgress(progressAmt);
			progress.setIndeterminate(progressAmt == 0);
		}
		else
		{
			AppLog.verbose("TabBarItem", "Progress View is NULL");
		}
	}
	 
	private void refreshIcon()
	{
		// The selected colour needs both selection and content, so a selected tab whose download
		// is missing keeps the regular colour.
		int textColor = this.getContext().getResources().getColor(this.isSelected() && this.hasContent() ? R.color.tab_bar_item_color_selected : R.color.tab_bar_item_color_regular);
		label.setTextColor(textColor);
		labelBig.setTextColor(textColor);
		
		View bgImage = findViewById(R.id.tab_bar_item_bg_image);
		// The background shows in icon mode, or when highlighted or active; in text mode with
		// neither flag set it is removed from layout.
		bgImage.setVisibility(!textMode || highlighted || backgroundActive ? View.VISIBLE : View.GONE);
		
		String imagePath;
		
		// Not-downloaded art takes priority over selection; for example, text mode with content
		// present and the item selected gives the sm_on path.
		if (textMode)
		{
			if (!hasContent())
				imagePath = smallIconNotDownloadedPath;
			else if (this.isSelected())
				imagePath = smallIconSelectedPath;
			else
				imagePath = smallIconPath;
		}
		else
		{
			if (!hasContent())
				imagePath = largeIconNotDownloadedPath;
			else if (this.isSelected())
				imagePath = largeIconSelectedPath;
			else
				imagePath = largeIconPath;
		}
		
		AppLog.verbose("TabBarItem", "Setting tabbar bitmap to: " + imagePath);
		// Decoding is delegated to the owning TabBar; iconsLoaded is set afterwards so onMeasure
		// stops reloading.
		Bitmap bitmap = this.tabBar.loadTabImage(imagePath);
		icon.setImageBitmap(bitmap);
		iconsLoaded = true;
	}
	
	@Override
	public final void onMessage(Message m)
	{
		Bundle bundle = m.getData();
		if (bundle == null)
			return;
		
		String alias = bundle.getString("alias");
		
		// Message 13 applies to every tab, the others only to the tab with the matching alias
		if (m.what != 13 && ((alias == null) || !alias.equalsIgnoreCase(this.tabDefinition.getAlias())))
			return;
		
		switch (m.what)
		{
			// Handle Completed
			case 13:
			// The labels are restored for the current mode and the progress bar is hidden before
			// the icon reloads, so the not-downloaded art gives way once hasContent turns true.
			case 6:
				
				// Force the icons to be reloaded
				iconsLoaded = false;
				if (this.progress != null)
					this.progress.setVisibility(View.GONE);
				this.label.setVisibility(textMode ? View.VISIBLE : View.GONE);
				this.labelBig.setVisibility(!textMode ? View.VISIBLE : View.GONE);
				
				refreshIcon();
				
				break;
				
			case 5:
				// arg2 carries the progress amount; 0 switches the bar to indeterminate.
				updateProgress(m.arg2);
				break;
			
			default:
				break;
		}
	}

	
	/**
	 * Must precede any other use: it resolves the child views, sets texts and fonts, picks the
	 * launch intent from the tab type and builds the icon paths. A StorageException from the
	 * bundle directory lookup is rethrown unchecked.
	 */
	public final void bind(Application app, TabBar tabBar, OnClickListener listener, OnLongClickListener longListener, AppTab tabDefinition)
	{
		try
		{
			this.tabDefinition = tabDefinition;
			this.alias = this.tabDefinition.getAlias();
			this.tabBar = tabBar;
			
			
			this.label = (TextView) this.findViewById(R.id.tab_bar_item_text);
			this.labelBig = (TextView) this.findViewById(R.id.tab_bar_item_text_big);
			this.icon = (ImageView) this.findViewById(R.id.tab_bar_item_image);		
			this.progress = (ProgressBar) this.findViewById(R.id.tab_bar_item_progress);
			
			label.setText(this.tabDefinition.getName());
			labelBig.setText(this.tabDefinition.getDescription());
			
			String iconBasePath = StorageHelper.getBundleDirectory(app) + "/resources/";
			String iconPath = iconBasePath + "mt_tab_icon_" + alias + "_";
			
			this.label.setTypeface(FontLoader.getHelvetica());
			this.labelBig.setTypeface(FontLoader.getHelvetica());
			
			
			Intent intent = null;
			
			AppTabType type = AppTabType.findByPk(app.getMasterHelper(), this.tabDefinition.getTabTypePk());
			
			// Type aliases compare case-insensitively; any type other than map, service_alerts or
			// settings opens RootActivity.
			if (type.getAlias().equalsIgnoreCase("map"))
			{
				intent = new Intent(app, MapActivity.class);
				intent.putExtra("com.gardano.matemate.MAP_ALIAS", this.tabDefinition.getAlias());
			}
			else if (type.getAlias().equalsIgnoreCase("service_alerts"))
			{
				intent = new Intent(app, NavigationActivity.class);
				// The service alerts screen is passed as a nested default intent inside
				// NavigationActivity rather than launched directly.
				intent.putExtra("com.gardano.matemate.EXTRA_DEFAULT_INTENT", new Intent(app, ServiceAlertSystemsActivity.class));
			}
			else if (type.getAlias().equalsIgnoreCase("settings"))
			{
				intent = new Intent(app, SettingsActivity.class);
			}
			else
			{
				intent = new Intent(app, RootActivity.class);
			}
			
			this.activityRecord = new DBSubordinateActivityRecord(intent);
			
			
			setOnClickListener(listener);
			setOnLongClickListener(longListener);
						
			this.smallIconPath = iconPath + "sm@2x.png";
			this.smallIconSelectedPath = iconPath + "sm_on@2x.png";
			this.largeIconPath = iconPath + "lg@2x.png";
			this.largeIconSelectedPath = iconPath + "lg_on@2x.png";
			this.smallIconNotDownloadedPath = iconPath + "sm_not_downloaded@2x.png";
			this.largeIconNotDownloadedPath = iconPath + "lg_not_downloaded@2x.png";
			
			
			// textMode starts true but iconsLoaded is false, so setTextMode does not return early
			// and sets up the labels and the icon; this needs the paths assigned above.
			this.setTextMode(true);
			
		}
		catch(StorageException e)
		{
			throw new RuntimeException(e);
		}
	}
	

	public final void setBackgroundActive(boolean active)
	{
		if (active == backgroundActive)
			return;
		
		this.backgroundActive = active;
		
		ImageView bgImage = ((ImageView)findViewById(R.id.tab_bar_item_bg_image));
		bgImage.setVisibility(!textMode || highlighted || backgroundActive ? View.VISIBLE : View.GONE);
		
		bgImage.setImageResource(backgroundActive ? R.drawable.tab_bar_icon_bg_on : R.drawable.tab_bar_icon_bg);
		// INVISIBLE rather than GONE keeps the content's space, so the item does not change size
		// when it is activated.
		findViewById(R.id.tab_bar_item_content).setVisibility(backgroundActive ? View.INVISIBLE : View.VISIBLE);
	}
	
	public final void setTextMode(boolean textMode)
	{
		// Skips only when the mode is unchanged and an icon is already shown, so the first call
		// always loads one.
		if (textMode == this.textMode && iconsLoaded)
			return;
		
		this.textMode = textMode;
		this.label.setVisibility(this.textMode ? View.VISIBLE : View.GONE);
		this.labelBig.setVisibility(!this.textMode ? View.VISIBLE : View.GONE);
		
		refreshIcon();
		
	}
	
	public final boolean isTextMode()
	{
		return this.textMode;
	}
	
	
	public final AppTab getTabDefinition()
	{
		return tabDefinition;
	}
	
	public final boolean hasContent()
	{
		// Only tab type key 1 depends on a download, found by the alias in extraInfo; it counts as
		// present once a version above 0 is downloaded. Every other type always has content.
		if (tabDefinition.getTabTypePk() == 1)
		{
			Download download = Download.findByAlias(Application.getInstance().getDownloadHelper(), tabDefinition.getExtraInfo());
			return (download != null && download.getDownloadedVersionNumber() > 0);
		}
		
		return true;
		
	}
	
	public final void markUnavailable()
	{
		if (!hasContent())
		{
			Application app = Application.getInstance();
			// requestDownload decides whether a download starts; only then is the label hidden and
			// an indeterminate bar shown.
			boolean shouldDownload = app.requestDownload(this.alias);
			
			if (shouldDownload)
			{
				label.setVisibility(View.GONE);
				updateProgress(0);
			}
		}
	}

	public final String getAlias()
	{
		return alias; 
	}
	
	public final DBSubordinateActivityRecord getActivityRecord()
	{
		return activityRecord;
	}

	
	protected void onAttachedToWindow()
	{
		 super.onAttachedToWindow();
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	 
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		AppLog.verbose("TabBarItem","Layout item " + l + "/" + t + "/" + r + "/" + b);
		super.onLayout(changed, l, t, r, b);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Loads the icon before measuring whenever iconsLoaded is false.
		if (!iconsLoaded)
			refreshIcon();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setSelected(boolean newVal)
	{
		
		// Compares before calling super, because super changes isSelected; refreshIcon runs only
		// on an actual change.
		boolean changed = newVal != this.isSelected();
		super.setSelected(newVal);
		
		if (changed)
		{
			refreshIcon();
		}
	}
	
	
	
}
