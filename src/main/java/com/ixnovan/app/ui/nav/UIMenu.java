/*
 * Builds the navigation menu: a list of sections with a favorites entry at its head. Tapping
 * either one posts a command event on the injected bus instead of navigating directly. init
 * inflates the layout and wires both click paths. setSections later supplies the data, cleaned
 * first, through a new adapter. The label of the last tapped section is kept for callers to read
 * back.
 */
package com.ixnovan.app.ui.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnovan.app.R;
import com.ixnovan.app.events.OpenFavorites;
import com.ixnovan.app.events.OpenPostCollection;
import com.ixnovan.app.ui.nav.menu.AbstractUISectionItem;
import com.ixnovan.app.ui.nav.menu.SectionListAdapter;
import com.ixnovan.app.ui.nav.menu.UIFavoritesItem;
import com.ixnovan.app.utils.SectionDataUtil;
import com.ixnovan.data.Section;
import com.jalsator.commands.CommandEvent;
import com.jalsator.widget.UIComponent;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class UIMenu extends UIComponent
{    
    @Inject
    protected Bus                       m_dispatcher;
    protected UIFavoritesItem           m_uiFavoritesBtn;
    protected ListView                  m_uiCollections;
    
    protected ArrayList<Section>        m_filteredSections;
    protected SectionListAdapter        m_sectionAdapter;

    /**
     * Stays empty until a section row is tapped; tapping the favorites entry leaves it unchanged.
     */
    String lastSelectedVertical = "";

    public UIMenu(Context p_context)
    {
        super(p_context);
    }
    public UIMenu(Context p_context, AttributeSet p_attrs)
    {
        super(p_context, p_attrs, 0);
    }
    public UIMenu(Context p_context, AttributeSet p_attrs, int p_defStyle)
    {
        super(p_context, p_attrs, p_defStyle);
    }

    /**
     * Replaces the whole adapter on each call rather than updating it. m_uiCollections must
     * already exist, so this works only after init has run.
     */
    public void setSections(ArrayList<Section> p_value)
    {
        m_filteredSections = SectionDataUtil.clean(p_value);
        m_sectionAdapter = new SectionListAdapter(getContext(), m_filteredSections);
        m_uiCollections.setAdapter(m_sectionAdapter);
    }

    public void setLastSelectedVertical(String lastSelectedVertical) {
        this.lastSelectedVertical = lastSelectedVertical;
    }

    public String getLastSelectedVertical() {
        return this.lastSelectedVertical;
    }

    @Override
    protected void init()
    {
        super.init();
        
        Context ctx = getContext();
        setContentView(R.layout.menu);

        //-----------------------------------------------
        // Lists        
        m_uiCollections = (ListView)findViewById(R.id.verticals);
        m_uiCollections.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> p_view, View p_item, int p_position, long p_id)
            {
                // The type check lets through only section rows, which carry a Section; any other
                // row is ignored here.
                if(p_item instanceof AbstractUISectionItem)
                {
                    Section s = ((AbstractUISectionItem)p_item).getData();
                    // The label is recorded before posting, so a subscriber handling the event can
                    // already read it.
                    setLastSelectedVertical(s.label);
                    m_dispatcher.post(new CommandEvent("openPostCollection", new OpenPostCollection(s.id)));
                }
            }
        });

        m_uiFavoritesBtn = new UIFavoritesItem(ctx);
        m_uiFavoritesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                m_dispatcher.post(new CommandEvent("openFavorites", new OpenFavorites()));
            }
        });

        // As a list header, the favorites entry sits above the section rows and shifts the
        // position argument of the click callback by one.
        m_uiCollections.addHeaderView(m_uiFavoritesBtn);
    }
}
