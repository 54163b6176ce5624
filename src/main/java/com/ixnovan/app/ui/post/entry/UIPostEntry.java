/*
 * Shows one post: a WebView renders the post body from a page loaded out of a string resource, and
 * native header, related-posts and slide views are placed into a layout chosen by orientation.
 * init builds every view and registers the page's "initialized" and "rendered" handlers. setData
 * fills the native views and loads the page. When the page reports "initialized", m_initialized is
 * set and renderContent pushes the content JSON and font size to it, and "rendered" then fires the
 * completed handler. reset clears m_initialized so nothing is pushed until the next page reports
 * ready again.
 */
package com.ixnovan.app.ui.post.entry;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.SettingsStorage;
import com.ixnovan.app.ads.utils.AdUtil;
import com.calsato.post.model.FontSize;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.ui.post.slideshow.SlideListAdapter;
import com.ixnovan.app.utils.PostDataUtil;
import com.ixnovan.data.Post;
import com.jalsator.delegates.ChangeHandler;
import com.jalsator.delegates.CompletedHandler;
import com.jalsator.delegates.ItemClickedHandler;
import com.jalsator.delegates.URLRequestHandler;
import com.calsato.post.middleware.BIJavaScriptInterface.JavaScriptHandler;
import com.jalsator.external.JavaScriptInterface;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.UIComponent;
import com.jalsator.widget.UIScrollPane;
import com.jalsator.widget.UISimpleList;
import com.jalsator.widget.VideoEnabledWebChromeClient;
import com.jalsator.widget.VideoEnabledWebView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;

public class UIPostEntry extends UIComponent {

	/**
	 * Serializes a Content wrapper into the JSON string that renderContent passes to the page.
	 */
	protected static Gson k_DATA_BROKER = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
	
	
	public interface RelatedItemClickHandler
	{
		public void onRelatedItemClicked(Post p_data);
	}
	
       String TAG = UIPostEntry.class.getSimpleName();
	protected PublisherAdView topAdRegion;
	protected PublisherAdView bottomAdRegion;
	/**
	 * Kept so that setLayout can attach it to the comments button of whichever layout becomes
	 * current.
	 */
	protected OnClickListener m_commentsClickHandler;
	protected CompletedHandler m_completedHandler;
	/** Preferences' default until PostEntryFragment gives the reader's size. */
	protected FontSize m_fontSize = FontSize.REGULAR;
	protected View m_uiCommentsBtn;
	protected UIComponent m_uiContainer;
	protected UIComponent m_uiContentContainer;
	protected UIComponent m_uiHeaderContainer;
	protected UIComponent m_uiRelatedsContainer;
	protected UIComponent m_uiSlidesContainer;
	protected UIComponent m_uiVideoFullscreenContainer;
	protected UIPostInfo m_uiInfo;
	protected UISimpleList m_uiRelateds;
	protected UISimpleList m_uiSlides;
	/**
	 * Either m_uiVLayout or m_uiHLayout; each is created once and reused, so setLayout can skip
	 * the work when the same instance comes back.
	 */
	protected UIPostLayout m_uiCurrentLayout;
	protected UIPostLayout m_uiHLayout;
	protected UIPostLayout m_uiVLayout;
	protected TextView m_uiTitleTxt;
	protected UIScrollPane m_uiScrollPane;
	@Inject
	protected PreferencesManager m_prefs;
	/**
	 * Set true only by the page's "initialized" handler and false by reset; while it is false,
	 * font size changes are only stored and renderContent returns early.
	 */
	protected boolean m_initialized;
	protected VideoEnabledWebView m_uiContent;
	protected Post m_data;
	protected JavaScriptInterface m_jsInterface;
	protected RelatedItemClickHandler m_relatedClickedHandler;
	protected VideoEnabledWebChromeClient m_webChromeClient;
	protected URLRequestHandler m_urlRequestHandler;
	
	public UIPostEntry(Context p_context){
		super(p_context);
	}
	
	/**
	 * The listener is stored for layouts built later, and applied at once if a layout has already
	 * set m_uiCommentsBtn.
	 */
	public void setCommentsOnClickListener(OnClickListener p_value)
	{
		m_commentsClickHandler = p_value;
		if(m_uiCommentsBtn != null) m_uiCommentsBtn.setOnClickListener(p_value);
	}
	
	public void setCompletedHandler(CompletedHandler p_value)
	{
		m_completedHandler = p_value;
	}
	
	/**
	 * Needs init to have run, since it dereferences the views init creates. Native views are
	 * rebound only when a different Post reference arrives, but the page is reloaded every time,
	 * so its "initialized" handler runs again and renderContent re-renders.
	 */
	public void setData(Post p_value)
	{
		
		if(p_value != m_data)
		{
			m_data = p_value;
			
			m_uiInfo.setData(m_data);
			try{
				// The ad path is the ad root plus the route for the post's main vertical plus
				// "/Post"; a failure is only logged and binding goes on.
				AdUtil.loadAd(topAdRegion, AdUtil.getAdRoot() + AdUtil.obtainAdRoute(m_data.main_vertical) + "/Post" , "post", "atf", m_data.ad_tags);	
			}
			catch (Exception e)
			{
				Log.e("post_entry", "Could not load top ad!");
			}
			try{
				AdUtil.loadAd(bottomAdRegion, AdUtil.getAdRoot() + AdUtil.obtainAdRoute(m_data.main_vertical) + "/Post" , "post", "btf", m_data.ad_tags);	
			}
			catch (Exception e)
			{
				Log.e("post_entry", "Could not load bottom ad!");
			}

			// Related posts pass through removeDuplicates first; a click reads the row's Post and
			// forwards it only if a related-click handler is set.
			m_uiRelateds.setAdapter(new PostRelatedListAdapter(getContext(), PostDataUtil.removeDuplicates(p_value.related)));
			m_uiRelateds.setItemClickedHandler(new ItemClickedHandler()
			{
				
				@Override
				public void onItemClicked(View p_parent, View p_item, int p_index)
				{
					Post post = ((UIPostRelatedItem)p_item).getData();
					if(m_relatedClickedHandler != null) m_relatedClickedHandler.onRelatedItemClicked(post);
				}
			});

			// On Wi-Fi, slides always load. Otherwise the stored "DownloadImagesWifi" flag is
			// inverted, so with cellular data and the flag true, downloadImages becomes false and
			// no new slide adapter is set.
			Boolean downloadImages = true;
			Context context = getContext();
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			
			//if wifi connected
			if(mWifi != null && mWifi.isConnected()){
				downloadImages = true;
			}
			//lookup setting if connected to lte or 3G
			else{
				SettingsStorage storage = new SettingsStorage(getContext().getApplicationContext());
				downloadImages = storage.getSettingFromDB("DownloadImagesWifi");
				
				//invert result so that if data is off, do not download images
				downloadImages = !downloadImages;
			}
			
			if (downloadImages) 
			m_uiSlides.setAdapter(new SlideListAdapter(this.getContext(), p_value.slides));
			
			m_uiTitleTxt.setText(p_value.title);
			m_uiCommentsBtn.setVisibility((p_value.comment_count <= 0) ? View.GONE : View.VISIBLE);
			m_uiCommentsBtn.setVisibility(View.GONE);
		}
		// Runs even when the same Post is passed again.
		m_uiContent.loadUrl(getResources().getString(R.string.HTML_PATH_post_entry));
		
	}
	

	
	/**
	 * Only a real change is applied; before the page is ready the value is just stored, and
	 * renderContent sends it once the page reports initialized.
	 */
	public void setFontSize(FontSize p_value)
	{
		if(p_value != m_fontSize){
			m_fontSize = p_value;
			if(m_initialized)
				m_uiContent.loadUrl("javascript:window.setFontSize('" + m_fontSize.label() + "')");
		}
	}
	
	/**
	 * Needs init to have created m_webChromeClient; each video fullscreen toggle is passed on as
	 * the new boolean state.
	 */
	public void setFullscreenChangeHandler(final ChangeHandler p_value)
	{
		m_webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				p_value.onChanged(fullscreen);
			}
		});
	}
	
	public void setRelatedItemClickHandler(RelatedItemClickHandler p_value)
	{
		m_relatedClickedHandler = p_value;
	}
	
	public void setURLRequestHandler(URLRequestHandler p_value)
	{
		m_urlRequestHandler = p_value;
	}
	
	/**
	 * After this, setFontSize and renderContent wait for the next page load to report
	 * "initialized"; the scroll position goes back to the top.
	 */
	public void reset()
	{
		m_initialized = false;
		m_uiContent.loadUrl("about:blank");
		if(m_uiScrollPane!=null)
		m_uiScrollPane.scrollTo(0, 0);
	}
	
	/**
	 * Picks the layout for the current orientation; any other orientation value leaves the current
	 * layout in place.
	 */
	protected void createLayout()
	{
		
		switch(getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				if(m_uiVLayout == null) m_uiVLayout = new UIPostLayout(getContext());
				setLayout(m_uiVLayout);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if(m_uiHLayout == null) m_uiHLayout = new UIPostLayout(getContext());
				setLayout(m_uiHLayout);
				break;
		}
		
		
		
	}
	
	/**
	 * Order matters: handlers are registered before the interface is added to the WebView, and the
	 * shared containers are inflated before createLayout, because setLayout ends by moving them
	 * into the new layout.
	 */
	protected void init()
	{
		super.init();

		m_jsInterface =  new JavaScriptInterface();
		
		// Handlers are keyed by message name; this one marks the page ready and starts rendering.
		m_jsInterface.handlers.put("initialized", new JavaScriptHandler() {
			
			@Override
			public void execute(Object p_value) {
				m_initialized = true;
				renderContent();
			}
		});
		
		m_jsInterface.handlers.put("rendered", new JavaScriptHandler(){

			@Override
			public void execute(Object p_value) {
				if(m_completedHandler != null) m_completedHandler.onCompleted(true);
			}
			
		});

		m_uiContainer = new UIComponent(getContext());
		
		m_uiVideoFullscreenContainer = new UIComponent(getContext());
		
		m_uiContentContainer = (UIComponent)m_inflater.inflate(R.layout.post_entry_content, null, false);
		
		m_uiContent = (VideoEnabledWebView)m_uiContentContainer.findViewById(R.id.content);
		m_uiContent.getSettings().setJavaScriptEnabled(true);
		m_uiContent.getSettings().setLoadWithOverviewMode(true);
		m_uiContent.getSettings().setUseWideViewPort(true);
		m_uiContent.setWebViewClient(new CustomWebClient());
		// The page reaches m_jsInterface under the name "NativeInterface".
		m_uiContent.addJavascriptInterface(m_jsInterface, "NativeInterface");
		
		// The chrome client is given m_uiContainer and the fullscreen container, and both are
		// added to this view below.
		m_webChromeClient = new VideoEnabledWebChromeClient(m_uiContainer, m_uiVideoFullscreenContainer, null, m_uiContent);
		m_uiContent.setWebChromeClient(m_webChromeClient);

		m_uiHeaderContainer = (UIComponent)m_inflater.inflate(R.layout.post_entry_header, null, false);
		m_uiInfo = (UIPostInfo)m_uiHeaderContainer.findViewById(R.id.info);
		m_uiTitleTxt = (TextView)m_uiHeaderContainer.findViewById(R.id.titleTxt);
		
		m_uiRelatedsContainer = (UIComponent) m_inflater.inflate(R.layout.post_entry_relateds, null, false);
		m_uiRelateds = (UISimpleList) m_uiRelatedsContainer.findViewById(R.id.relateds);
		
		m_uiSlidesContainer = (UIComponent) m_inflater.inflate(R.layout.post_entry_slides, null, false);
		m_uiSlides = (UISimpleList) m_uiSlidesContainer.findViewById(R.id.slides);
		
		this.addView(m_uiVideoFullscreenContainer);
		this.addView(m_uiContainer);
		
		createLayout();
		
	}
	
	/**
	 * Does nothing until both a Post is set and the page has reported initialized, so it can
	 * safely be called from either path.
	 */
	protected void renderContent()
	{
		if(m_data ==null){return;}
		if(!m_initialized){return;};
		

		Content tempContent = new Content(m_data.content);
		String jsonData = k_DATA_BROKER.toJson(tempContent);
		
		// The JS string literal reads the JSON's escapes as its own, so they are doubled.
		m_uiContent.loadUrl("javascript:window.BINativeInterface.render('"+ jsonData.replace("\\", "\\\\") +"')");
		// The font size is sent after the content, so it applies to the rendered body.
		m_uiContent.loadUrl("javascript:window.BINativeInterface.setFontSize('" + m_fontSize.label() + "')");
		
		m_uiContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Only above API level KITKAT, the page's current HTML is read back and handed to
		// AppUtil.longInfo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
		m_uiContent.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
		    @Override
		    public void onReceiveValue(String html) {
		        AppUtil.longInfo(html);
		    }
		});
		}
		
	}
	
	/**
	 * Does nothing if this layout is already current. Otherwise it clears the container, rebinds
	 * the comments button and scroll pane to the new layout, moves the ad views into it, adds it,
	 * and then moves the shared containers in.
	 */
	protected void setLayout(UIPostLayout p_value)
	{
		if(p_value == m_uiCurrentLayout) return;
			
		m_uiContainer.removeAllViews();
			
		m_uiCurrentLayout = p_value;
		m_uiCommentsBtn = p_value.findViewById(R.id.commentsBtn);
		m_uiCommentsBtn.setOnClickListener(m_commentsClickHandler);
			
		
		m_uiScrollPane = (UIScrollPane) p_value.findViewById(R.id.scrollpane);
		m_uiScrollPane.setOnScrollListener(new UIScrollPane.OnScrollListener() {
			
			@Override
			public void onScrollChanged(int p_left, int p_top, int p_prevLeft,
					int p_prevTop) {
				Log.e(TAG ,"SCROLLING CHANGED TO: " + p_prevTop);
				// The scroll pane's tag holds the previous top offset from the latest scroll
				// change.
				m_uiScrollPane.setTag(p_prevTop);
				
			}
		});

		//code to insert ads: one pair, which moves on to the next layout with the ads it holds
		if(topAdRegion == null)
		{
			topAdRegion = new PublisherAdView(getContext());
			bottomAdRegion = new PublisherAdView(getContext());
		}
		// A View that still has a parent cannot be added to another ViewGroup, so each ad view is
		// first taken out of the old layout.
		if(topAdRegion.getParent() != null) ((ViewGroup) topAdRegion.getParent()).removeView(topAdRegion);
		if(bottomAdRegion.getParent() != null) ((ViewGroup) bottomAdRegion.getParent()).removeView(bottomAdRegion);

		try{
		      
		      // Failures, including a failed cast of the ad slot, are only logged, and the layout
		      // is still added.
		      AdUtil.insertStaticAd(topAdRegion, (LinearLayout) m_uiScrollPane.findViewById(R.id.collection_layout), AdUtil.DisplayAdSize.BANNER, null);
		      
      } catch (Exception e){
	      Log.e("post_entry", "Could not insert top ad!");
      }
		
		try{

			  AdUtil.insertAd(bottomAdRegion, (FrameLayout) m_uiScrollPane.findViewById(R.id.bottom_ad_container), AdUtil.DisplayAdSize.RECTANGLE, true);
      
      } catch (Exception e){
             Log.e("post_entry", "Could not insert bottom ad!");
      }
		

		m_uiContainer.addView(m_uiCurrentLayout);
		
		setupLayoutChildren();
		
	}
	
	/**
	 * The null check covers a call made before init has inflated the shared containers.
	 */
	protected void setupLayoutChildren()
	{
		if(m_uiContentContainer != null) 
			m_uiCurrentLayout.addViews(m_uiContentContainer, m_uiHeaderContainer, m_uiRelatedsContainer,m_uiSlidesContainer);
	}

	/**
	 * Inflates post_entry and exposes four slots. addViews first detaches each shared container
	 * from wherever it sits, then adds it to its slot; a missing slot leaves that container
	 * detached.
	 */
	protected class UIPostLayout extends UIComponent
	{
		protected ViewGroup m_uiContentContainerContainer;
		protected ViewGroup m_uiHeaderContainerContainer;
		protected ViewGroup m_uiRelatedsContainerContainer;
		protected ViewGroup m_uiSlidesContainer;
		
		public UIPostLayout(Context context) {
			super(context);
		}
		
		public void addViews(UIComponent p_content, UIComponent p_header, UIComponent p_recommended, UIComponent p_slides)
		{
			p_content.remove();
			p_header.remove();
			p_recommended.remove();
			
			p_slides.remove();
			
			if(m_uiContentContainerContainer != null) m_uiContentContainerContainer.addView(p_content);
			if(m_uiHeaderContainerContainer != null) m_uiHeaderContainerContainer.addView(p_header);
			if(m_uiRelatedsContainerContainer != null) m_uiRelatedsContainerContainer.addView(p_recommended);
			
			if(m_uiSlidesContainer != null) m_uiSlidesContainer.addView(p_slides);
			
			
		}
	
		
		protected void init()
		{
			super.init();
			setContentView(R.layout.post_entry);
			m_uiContentContainerContainer = (ViewGroup)findViewById(R.id.content);
			m_uiHeaderContainerContainer = (ViewGroup)findViewById(R.id.header);
			m_uiRelatedsContainerContainer = (ViewGroup)findViewById(R.id.recommended);
			
			m_uiSlidesContainer = (ViewGroup)findViewById(R.id.slides);
		}
	}
	
	/**
	 * On rotation createLayout runs again and moves the shared views and ad views into the layout
	 * for the new orientation.
	 */
	@Override
	protected void onConfigurationChanged(Configuration p_config) {
		super.onConfigurationChanged(p_config);
		createLayout();
	}
	
	/**
	 * The ad views exist once the first setLayout has run; here they are paused and then
	 * destroyed.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		  	bottomAdRegion.pause();
			topAdRegion.pause();
			bottomAdRegion.destroy();
			topAdRegion.destroy();
	}
	
	/**
	 * Its single field makes the JSON sent to the page take the form {"data":"..."}.
	 */
	private class Content
	{
		public String data;
		
		public Content(String p_value)
		{
			data = p_value;
		}
	}
	
	/**
	 * Intercepts every navigation in the content WebView; with no URL handler set, the link does
	 * nothing at all.
	 */
	private class CustomWebClient extends WebViewClient
	{

		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(m_urlRequestHandler != null) m_urlRequestHandler.onURLRequested(url);
			//every URL goes to the handler; the WebView itself never loads it
			return true;
		}
		
	}
	
}
