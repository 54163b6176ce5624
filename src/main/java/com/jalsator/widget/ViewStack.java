package com.jalsator.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Fragment counterpart of UIViewStack: an ordered list of fragments of which one at a time is
 * shown in the container view. Entries keep their fragment instance; a fragment that is no longer
 * shown is detached, so its view is destroyed and made again when it is shown again. Back
 * navigation is remove(), not the FragmentManager's back stack.
 */
public class ViewStack
{
	/**
	 * Set by the activity once it has paused. From then on transactions are committed allowing
	 * state loss, since they may come after the activity saved its state.
	 */
	public static boolean replacmentTransactionTriggered = false;
	
	protected final int m_containerViewID;
	protected final FragmentManager m_fragmentMgr;
	protected final ArrayList<Fragment> m_fragments = new ArrayList<Fragment>();
	protected final ArrayList<String> m_tags = new ArrayList<String>();
	protected final ArrayList<String> m_fragmentTags = new ArrayList<String>();
	/**
	 * -1 while nothing is shown.
	 */
	protected int m_index = -1;
	
	public ViewStack(int p_containerViewID, FragmentManager p_fragmentMgr)
	{
		m_containerViewID = p_containerViewID;
		m_fragmentMgr = p_fragmentMgr;
	}
	
	/**
	 * Takes up the fragments the FragmentManager restored; entries whose fragment it no longer
	 * holds are dropped.
	 */
	public ViewStack(int p_containerViewID, FragmentManager p_fragmentMgr, ViewStackState p_state)
	{
		this(p_containerViewID, p_fragmentMgr);
		
		if (p_state != null)
		{
			for (int i = 0; i < p_state.fragmentTags.size(); i++)
			{
				Fragment fragment = m_fragmentMgr.findFragmentByTag(p_state.fragmentTags.get(i));
				
				if (fragment != null)
				{
					m_fragments.add(fragment);
					m_tags.add(p_state.tags.get(i));
					m_fragmentTags.add(p_state.fragmentTags.get(i));
					
					if (i <= p_state.index)
					{
						m_index = m_fragments.size() - 1;
					}
				}
			}
		}
	}
	
	// PROPERTIES
	
	public int index()
	{
		return m_index;
	}
	
	public int length()
	{
		return m_fragments.size();
	}
	
	public Fragment get(int p_index)
	{
		return m_fragments.get(p_index);
	}
	
	/**
	 * -1 when no entry has the tag.
	 */
	public int firstIndexOf(String p_tag)
	{
		return p_tag == null ? -1 : m_tags.indexOf(p_tag);
	}
	
	public ViewStackState state()
	{
		ViewStackState state = new ViewStackState();
		state.fragmentTags.addAll(m_fragmentTags);
		state.tags.addAll(m_tags);
		state.index = m_index;
		return state;
	}
	
	// PUBLIC METHODS
	
	/**
	 * Appends an entry without showing it.
	 */
	public ViewStack add(Fragment p_fragment)
	{
		return add(p_fragment, null);
	}
	
	public ViewStack add(Fragment p_fragment, String p_tag)
	{
		m_fragments.add(p_fragment);
		m_tags.add(p_tag);
		m_fragmentTags.add(UUID.randomUUID().toString());
		return this;
	}
	
	public ViewStack next()
	{
		return next(null);
	}
	
	public ViewStack next(ViewTransition p_transition)
	{
		if (m_index < length() - 1)
		{
			to(m_index + 1, p_transition);
		}
		return this;
	}
	
	/**
	 * Shows the entry at the index, clamped to the list. Without a transition a lower index than
	 * the current one pops, any other pushes.
	 */
	public ViewStack to(int p_index, ViewTransition p_transition)
	{
		if (length() == 0)
		{
			return this;
		}
		
		int index = Math.max(0, Math.min(p_index, length() - 1));
		
		if (index != m_index)
		{
			ViewTransition transition = p_transition != null ? p_transition
					: (index < m_index) ? ViewStackDefaults.defaultPopTransition : ViewStackDefaults.defaultPushTransition;
			FragmentTransaction transaction = begin(transition);
			
			if (m_index >= 0)
			{
				transaction.detach(m_fragments.get(m_index));
			}
			show(transaction, index);
			
			m_index = index;
			commit(transaction);
		}
		
		return this;
	}
	
	/**
	 * Removes the last entry. When it was the one shown, the entry before it is shown with the
	 * pop transition.
	 */
	public ViewStack remove()
	{
		if (length() > 0)
		{
			remove(length() - 1, null);
		}
		return this;
	}
	
	/**
	 * Removes the entries from the index on. When the shown one is among them, the entry before
	 * the index is shown.
	 */
	public ViewStack remove(int p_fromIndex, ViewTransition p_transition)
	{
		int from = Math.max(0, p_fromIndex);
		
		if (from >= length())
		{
			return this;
		}
		
		boolean shownRemoved = m_index >= from;
		FragmentTransaction transaction = begin(p_transition != null ? p_transition : ViewStackDefaults.defaultPopTransition);
		
		while (length() > from)
		{
			int last = length() - 1;
			transaction.remove(m_fragments.remove(last));
			m_tags.remove(last);
			m_fragmentTags.remove(last);
		}
		
		if (shownRemoved)
		{
			m_index = from - 1;
			
			if (m_index >= 0)
			{
				show(transaction, m_index);
			}
		}
		
		commit(transaction);
		
		return this;
	}
	
	// PROTECTED METHODS
	
	protected FragmentTransaction begin(ViewTransition p_transition)
	{
		FragmentTransaction transaction = m_fragmentMgr.beginTransaction();
		// The FragmentManager takes 0, not -1, for no animation.
		transaction.setCustomAnimations(Math.max(0, p_transition.in), Math.max(0, p_transition.out));
		return transaction;
	}
	
	/**
	 * A fragment is added the first time it is shown and attached again later.
	 */
	protected void show(FragmentTransaction p_transaction, int p_index)
	{
		Fragment fragment = m_fragments.get(p_index);
		
		if (m_fragmentMgr.findFragmentByTag(m_fragmentTags.get(p_index)) == fragment)
		{
			p_transaction.attach(fragment);
		}
		else
		{
			p_transaction.add(m_containerViewID, fragment, m_fragmentTags.get(p_index));
		}
	}
	
	protected void commit(FragmentTransaction p_transaction)
	{
		if (replacmentTransactionTriggered)
		{
			p_transaction.commitAllowingStateLoss();
		}
		else
		{
			p_transaction.commit();
		}
		
		// Runs the transaction now, so the stack and the screen agree when the call returns.
		m_fragmentMgr.executePendingTransactions();
	}
}
