/*
 * Shows the images listed in Bimp.imagePaths as a full-screen swipeable pager, opening at the
 * index given by the "position" intent extra, or 0 if it is absent. Each page is a fragment that
 * loads its image through TileBitmapDrawable and shows a progress bar while it initializes.
 * Tapping an image closes the gallery with a fade.
 */
package com.gardavex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.gardavex.gallery.GalleryViewPager;
import com.gardavex.gallery.TileBitmapDrawable;
import com.gardavex.gallery.TouchImageView;
import com.gardavex.photo.util.Bimp;

public class GalleryActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.gallery_view_pager);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	int position = getIntent().getIntExtra("position", 0);
	
	GalleryViewPager gallery = (GalleryViewPager)findViewById(R.id.galleryViewPager);
	gallery.setAdapter(new GalleryAdapter());
	// Keeps one page on each side of the current one alive, which limits how many tiled images are
	// held at once.
	gallery.setOffscreenPageLimit(1);
	// For example, "position" 3 with five paths opens the fourth image.
	gallery.setCurrentItem(position);
    }

    private final class GalleryAdapter extends FragmentStatePagerAdapter {
	/**
	 * The array is read once at construction, so reassigning Bimp.imagePaths later doesn't change
	 * the page count of an existing adapter.
	 */
	private String[] paths = Bimp.imagePaths;
	
	GalleryAdapter() {
	    super(getSupportFragmentManager());
	}

	@Override
	public int getCount() {
	    return paths.length;
	}

	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is created for each request, and FragmentStatePagerAdapter saves and
		// restores the pages it destroys.
		return GalleryFragment.getInstance(paths[position]);
	}
    }
    
    public static final class GalleryFragment extends Fragment {
    	/**
    	 * The path travels in the arguments Bundle rather than a field, so it is restored along
    	 * with the fragment when Android recreates it.
    	 */
    	public static GalleryFragment getInstance(String path) {
		GalleryFragment instance = new GalleryFragment();
		
		Bundle params = new Bundle();
		params.putString("path", path);
		instance.setArguments(params);
		
		return instance;
    	}
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	    View v = inflater.inflate(R.layout.gallery_view_pager_item, null);
    	    TouchImageView image = (TouchImageView)v.findViewById(R.id.gallery_view_pager_sample_item_image);
    	    String path = getArguments().getString("path");
    	    final ProgressBar progress = (ProgressBar)v.findViewById(R.id.gallery_view_pager_sample_item_progress);
    	    
    	    image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // A tap on the image closes the whole gallery through the overridden finish and
			    // its fade.
			    getActivity().finish();
			}
    	    });
    	    
    	    // The progress bar stays visible from the start of initialization until the end
    	    // callback hides it.
    	    TileBitmapDrawable.attachTileBitmapDrawable(image, path, null, new TileBitmapDrawable.OnInitializeListener(){
    		@Override
    		public void onStartInitialization() {
			progress.setVisibility(View.VISIBLE);
    		}
    		@Override
    		public void onEndInitialization() {
			progress.setVisibility(View.GONE);
    		}
    	    });
    	
    	    return v;
    	}
    }
    
    @Override
    public void finish() {
	super.finish();
	// Called right after super.finish so the exit uses a fade instead of the default transition.
	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
