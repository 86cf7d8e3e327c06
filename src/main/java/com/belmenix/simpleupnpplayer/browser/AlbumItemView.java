/*
 * Shows one album or container row with a cover image, artist and album text, and a sliding
 * selection panel that is toggled by tapping its handle. setAlbum or setContainer fill the text
 * views and pick a cover source. The checked state changes in one of two ways. setChecked reports
 * the row's position to the selection listener and animates the panel. setCheckedQuietly only
 * redraws the panel. Both paths end in applyCheckedState, which sets the colours and the panel's
 * left margin, so setPosition must be called before setChecked for the listener to be told the
 * right row.
 */
package com.belmenix.simpleupnpplayer.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.mediastore.NMusicAlbum;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MusicAlbum;

public class AlbumItemView extends FrameLayout {

    private View selectView;
    private View selectHandle;
    private AutoImageView coverView;
    private TextView artistView ;
    private TextView albumView ;
    private String artistName;
    private String albumName;
    private boolean selected;
    private int position;
    /**
     * Field initializers run after the FrameLayout constructor has returned, so getContext and
     * getResources are already usable here and in selectedColor below.
     */
    private Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sliding_panel_in);
    private Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sliding_panel_out);
    private int selectedColor = getResources().getColor(R.color.aquamarine);
    private int handleColor = 0x2200a698;
    private int unselectedColor = 0xffbebebe;
    
    /**
     * setChecked passes (position, state) to this listener. Only the constructor that takes a
     * listener sets it, so rows built from XML change state without notifying anyone.
     */
    private ListFragment.Selectable<?> selectionListener;
    
    // background of the select handle while unselected (transparent)
    private int getHiddenHandleColor() {
        return 0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
    
    public AlbumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated with no parent and then added as this view's only child, so
        // inflate does not apply the root's own layout params. Each constructor repeats this same
        // wiring.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.album_item, null);
        
        selectView = view.findViewById(R.id.select_view);
        selectHandle = view.findViewById(R.id.select_handle);
        // Tapping the handle flips the current state through setChecked, so a tap both notifies
        // the listener and animates the panel.
        selectHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!selected);
            }
        });
        coverView = (AutoImageView) view.findViewById(R.id.aiv_cover);
        artistView = (TextView) view.findViewById(R.id.tv_artist_name);
        albumView = (TextView) view.findViewById(R.id.tv_album_name);
        
        addView(view);
    }
    
    public AlbumItemView(Context context, AttributeSet attrs) {        
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.album_item, null);
        
        selectView = view.findViewById(R.id.select_view);
        selectHandle = view.findViewById(R.id.select_handle);
        selectHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!selected);
            }
        });
        coverView = (AutoImageView) view.findViewById(R.id.aiv_cover);
        artistView = (TextView) view.findViewById(R.id.tv_artist_name);
        albumView = (TextView) view.findViewById(R.id.tv_album_name);
        
        addView(view);
    }

    public AlbumItemView(Context context, ListFragment.Selectable<?> selectionListener) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.album_item, null);
        
        selectView = view.findViewById(R.id.select_view);
        selectHandle = view.findViewById(R.id.select_handle);
        selectHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!selected);
            }
        });
        coverView = (AutoImageView) view.findViewById(R.id.aiv_cover);
        artistView = (TextView) view.findViewById(R.id.tv_artist_name);
        albumView = (TextView) view.findViewById(R.id.tv_album_name);
        
        addView(view);
        this.selectionListener = selectionListener;
    }

    public void setArtistName(String name){
        artistName = name;
        artistView.setText(artistName);
    }
    
    public void setAlbumName(String name) {
        albumName = name;
        albumView.setText(albumName);
    }
    
    /**
     * NMusicAlbum items supply their own thumbnail path, and any other MusicAlbum uses the best
     * image URI from its metadata. Unlike setContainer, no placeholder is set here, so whatever
     * that lookup returns goes straight to setImageUrl.
     */
    public void setAlbum(MusicAlbum album) {
        setAlbumName(album.getTitle());
        setArtistName(album.getCreator());
        String albumArtUrl;
        if (album instanceof NMusicAlbum) {
            albumArtUrl = ((NMusicAlbum) album).getThumbnailPath();
        } else {
            albumArtUrl = UpnpUtilities.getBestImageUri(album);
        }
        coverView.setImageUrl(albumArtUrl);
    }
    
    public void setContainer(Container container) {
    	// MusicAlbum containers reuse setAlbum. Any other container shows the catalogue drawable
    	// when no image URI is found.
    	if (container instanceof MusicAlbum){
    		setAlbum((MusicAlbum)container);
    	} else {
    		setAlbumName(container.getTitle());
    		setArtistName(container.getCreator());
    		String containerArt = UpnpUtilities.getBestImageUri(container);
    		if (containerArt != null){
    			coverView.setImageUrl(containerArt);
    		} else {
    			coverView.setImageResource(R.drawable.catalogue);
    		}
    	}
    }
    
    public void setPosition(int pos) {
        position = pos;
    }

    /**
     * The listener is notified before any visual change, using the index stored by setPosition.
     * The new margin takes effect at once and the animation then plays over it. When the animation
     * ends, applyCheckedState redraws from the selected field as it is at that moment, so a later
     * toggle decides the final look.
     */
    public void setChecked(boolean state){
        selected = state;
        
        if (selectionListener != null) {
            selectionListener.setChecked(position, state);
        }
        
        if (state == true) {

            selectView.setBackgroundColor(selectedColor);
            selectHandle.setBackgroundColor(handleColor);
            
            // slide the selection panel into view
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
            // A left margin of -1 keeps the panel almost flush with the left edge. The top and
            // bottom margins are kept from the current params.
            lpp.setMargins(-1, lpp.topMargin, 0, lpp.bottomMargin);
            lpp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            selectView.setLayoutParams(lpp);
            
            setSelected(selected);
            
            // Clearing first stops an animation left over from a previous toggle. The listener is
            // replaced on the shared animation object each time, so only the latest callback runs.
            selectView.clearAnimation();
            showAnimation.setAnimationListener(new Animation.AnimationListener() {                                    
                @Override public void onAnimationStart(Animation animation) { }                
                @Override public void onAnimationRepeat(Animation animation) { }                
                @Override
                public void onAnimationEnd(Animation animation) {
                    applyCheckedState();
                }
            });
            
            selectView.startAnimation(showAnimation);            
            
        } else {
            
            selectHandle.setBackgroundColor(getHiddenHandleColor());
            selectView.setBackgroundColor(unselectedColor);
            
            // shift the selection panel left by hide_selected to hide it
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
            // For example, if hide_selected resolves to 40 pixels, the left margin becomes -40 and
            // that much of the panel sits past the left edge.
            lpp.setMargins(-1 * getResources().getDimensionPixelSize(R.dimen.hide_selected) , lpp.topMargin, 0, lpp.bottomMargin);
            lpp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            selectView.setLayoutParams(lpp);
            
            setSelected(selected);
            
            selectView.clearAnimation();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }                
                @Override
                public void onAnimationEnd(Animation animation) {
                    applyCheckedState();
                }
            });
            selectView.startAnimation(hideAnimation);

        }
            
    }
    
    /**
     * Sets the state without notifying the listener or playing an animation, which suits restoring
     * a state that the listener already holds.
     */
    public void setCheckedQuietly(boolean checked) {
        selected = checked;
        applyCheckedState();
    }
    
    /**
     * Both setChecked and setCheckedQuietly end here. It calls FrameLayout's setSelected directly,
     * then sets the colours and assigns a new copy of the panel's layout params. The copy keeps
     * the top margin but sets the bottom margin to 0, whereas setChecked keeps both.
     */
    private void applyCheckedState() {
        
        super.setSelected(selected);
        
        if (selected == true) {

            selectView.setBackgroundColor(selectedColor);
            selectHandle.setBackgroundColor(handleColor);
            
            // slide the selection panel into view
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
            RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(selectView.getLayoutParams());
            lpp2.setMargins(-1, lpp.topMargin, 0, 0);            
            lpp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            selectView.setLayoutParams(lpp2);
            
            setSelected(selected);
            
        } else {
            
            selectHandle.setBackgroundColor(getHiddenHandleColor());
            selectView.setBackgroundColor(unselectedColor);
            
            // shift the selection panel left by hide_selected to hide it
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
            RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(selectView.getLayoutParams());
            // This uses the same hide_selected offset as the hide branch of setChecked.
            lpp2.setMargins(-1 * getResources().getDimensionPixelSize(R.dimen.hide_selected), lpp.topMargin, 0, 0);
            lpp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            selectView.setLayoutParams(lpp2);
            
            setSelected(selected);
        }
            
    }
    
}
