/*
 * A module tile that binds its image and text views, maps a ModuleStatus to a status icon,
 * background and clickability, and shows a premium or trial badge based on the license. bindToView
 * must run before the other methods, because they use the views it stores. It also makes this tile
 * the root view's click listener.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems2.R;

public class TileView extends BaseTile implements ViewBindable {
	private View rootView;
	private ImageView tile;
	private ImageView statusIcon;
	private ImageView icon;
	private TextView titleLabel;	
	private ImageView premiumIcon;
	
	@Override
	public void bindToView(View view)
	{
		rootView = view;
		rootView.setOnClickListener(this);
		tile = (ImageView) view.findViewById(R.id.tile);
		statusIcon = (ImageView) view.findViewById(R.id.status_icon);
		icon = (ImageView) view.findViewById(R.id.icon);
		titleLabel = (TextView) view.findViewById(R.id.name);
		premiumIcon = (ImageView)view.findViewById(R.id.premium_icon);
	}

	public void setTileSelected(boolean isSelected)
	{
		rootView.setSelected(isSelected);
	}
	
	/**
	 * A null status is treated as DEFAULT. Statuses not listed in the switch keep icon id 0.
	 */
	public void updateStatus(ModuleStatus status)
	{
       	int iconId = 0;
       	boolean isClickable = true;
       	if(status == null)
       	{
       		status = ModuleStatus.DEFAULT;
       	}
       	// Only DISABLED makes the tile unclickable. BUY and TURNED_OFF show the same disabled icon
       	// but stay clickable.
       	switch(status)
       	{
       		case BUY:
       			iconId = R.drawable.tile_status_disabled;
       			break;
       			
       		case DISABLED:
       			isClickable = false;
       			iconId = R.drawable.tile_status_disabled;
       			break;
       					
       		case ATTENTION_REQUIRED:
       			iconId = R.drawable.tile_status_warning;
       			break;
       						
       		case MAXIMUM_PROTECTION:				
       			iconId = R.drawable.tile_status_enabled;
       			break;
       						
       		case TURNED_OFF:
       			iconId = R.drawable.tile_status_disabled;
       			break;
       						
       		case FORCED_PAUSE:
       			iconId = R.drawable.tile_status_warning;
       			break;
       					
       		case BACKGROUND_PROGRESS:
       			iconId = R.drawable.tile_status_progress;
       			break;
       					
       		case BACKGROUND_PROGRESS_ATTENTION_REQUIRED:
       			iconId = R.drawable.tile_status_progress_warning;
       			break;       			
       	}       	
       	int backgroundId = R.drawable.tile_background_ok;
       	// Only ATTENTION_REQUIRED changes the background; FORCED_PAUSE shows the warning icon on
       	// the normal background.
       	if(status == ModuleStatus.ATTENTION_REQUIRED)
       	{
       		backgroundId = R.drawable.tile_background_warning;
		}
       	tile.setImageResource(backgroundId);
       	statusIcon.setImageResource(iconId);
       	rootView.setClickable(isClickable);
       	ViewUtils.refresh(statusIcon);
	}

	public void setTitle(int title)
	{
		titleLabel.setText(title);
	}
	
	public void setIconResource(int iconId)
	{
		icon.setImageResource(iconId);		
	}
	
	/**
	 * The badge is cleared for a paid license that is either not a trial or a trial without
	 * premium allowed. Otherwise it shows the trial badge for trials and the premium badge
	 * otherwise. For example, FREE and not a trial shows premium, while paid, trial and premium
	 * allowed shows trial.
	 */
	@Override
	public void onLicenseTypeChanged(Licensing.LicenseType licenseType, boolean isTrial)
	{
		super.onLicenseTypeChanged(licenseType, isTrial);
		// premiumIcon is null when the layout has no premium_icon view, and only tiles that
		// require premium mode get a badge.
		if(	premiumIcon != null &&
			isRequiredPremiumMode() )
		{
			if(	licenseType != Licensing.LicenseType.FREE && 
				( !isTrial || !ProductSettings.getInstance().premiumAllowed ) )
			{
				premiumIcon.setImageDrawable(null);
			}else 
			{
				premiumIcon.setImageResource(isTrial ? R.drawable.tile_trial : 
					R.drawable.tile_premium);
			}
		}
	}
}
