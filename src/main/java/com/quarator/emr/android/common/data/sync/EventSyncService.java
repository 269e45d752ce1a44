/*
 * Syncs calendar events between the local store and the server through RestClient and
 * EventDataManager. A create posts the event, then fetches it again by the returned id so that the
 * local row holds the server's full copy. Sync2Local applies one server event, matched by server
 * id, and changes only local rows in SYNCED state. SyncPublicCalendarEvent replaces the whole
 * stored public event list in one pass.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.EventEntity;
import com.quarator.emr.android.common.data.EventDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.CalendarEvent;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

import java.util.List;

public class EventSyncService extends BaseSyncService
{

	public EventSyncService(final Context context)
	{
		super(context);
	}

	@Override
	public boolean Sync2ServerCreate(final BaseDataEntity entity)
	{
		// Starts false, so a failed create and a failed second fetch both report failure.
		boolean ret = false;
		final EventEntity eventEntity = (EventEntity) entity;

		final RestResult restResult = RestClient.createCalendarEvent(eventEntity.getEvent());
		if (restResult.getResult())
		{
			final Result result = (Result) restResult.getRestEntity();
			// A second request reads the created event back. If it fails, the local row is not
			// saved again and false is returned.
			final CalendarEvent event = GetCalendarEventById(result.id);
			if (event != null)
			{
				eventEntity.setEvent(event);
				ret = EventDataManager.getInstance(mContext).SyncEventEntity(eventEntity);
			}
		}

		return ret;
	}

	@Override
	public boolean Sync2ServerUpdate(final BaseDataEntity entity)
	{
		final EventEntity eventEntity = (EventEntity) entity;
		// Returns the server's success flag. The local row is not saved again here.
		return RestClient.updateCalendarEventById(eventEntity.getEvent()).getResult();
	}

	@Override
	public boolean Sync2ServerDelete(final BaseDataEntity entity)
	{
		final EventEntity eventEntity = (EventEntity) entity;

		// A zero id means the event never reached the server, so only the local row is deleted. A
		// failed server delete returns false and keeps the row.
		if (eventEntity.getEvent().getId() != 0)
		{
			if (RestClient.deleteCalendarEvent(eventEntity.getEvent().getId()).getResult() == false)
			{
				return false;
			}
		}

		return EventDataManager.getInstance(mContext).DeleteEvent(eventEntity);
	}

	@Override
	public boolean UpdateStateToSynced(final BaseDataEntity entity)
	{
		final EventEntity eventEntity = (EventEntity) entity;
		return EventDataManager.getInstance(mContext).UpdateStateToSynced(eventEntity.getId());
	}

	/**
	 * Returns null when the request fails, and Sync2ServerCreate treats that as failure.
	 */
	public CalendarEvent GetCalendarEventById(final long id)
	{
		final RestResult restResult = RestClient.getCalendarEventById(id);

		if (restResult.getResult())
		{
			return (CalendarEvent) restResult.getRestEntity();
		}
		else
		{
			return null;
		}
	}

	public boolean SyncPublicCalendarEvent()
	{
		boolean ret = true;

		// category 20 holds the public calendar events
		final RestResult restResult = RestClient.getCalendarEventListByCategoryId((long) (20));
		if (restResult.getResult())
		{
			final List<?> eventList = restResult.getRestList();

			// A null or empty list leaves the stored public events as they are and still returns
			// true.
			if ((eventList != null) && (eventList.size() > 0))
			{
				// Existing public events are deleted before the new list is added, so the stored
				// set follows the server list.
				EventDataManager.getInstance(mContext).DeletePublicCalendarEvent();

				for (int i = 0; i < eventList.size(); i++)
				{
					EventDataManager.getInstance(mContext).AddEvent((CalendarEvent) (eventList.get(i)), State.SYNCED);
				}
			}
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	@Override
	public boolean Sync2Local(final BaseEntity entity)
	{
		boolean ret = true;

		final CalendarEvent event = (CalendarEvent) entity;
		EventEntity eventEntity = EventDataManager.getInstance(mContext).GetEventEntityByServerId(event.getId());
		// With no local row, a server event not flagged as deleted is added as SYNCED, and a
		// flagged event is ignored.
		if (eventEntity == null)
		{
			if (event.getDeleteFlag() == false)
			{
				eventEntity = EventDataManager.getInstance(mContext).AddEvent(event, State.SYNCED);
				if (eventEntity == null)
				{
					ret = false;
				}
			}
		}
		else if (eventEntity.getState() == State.SYNCED)
		{
			// Only rows in SYNCED state are changed, so local edits still waiting to be pushed are
			// not overwritten.
			if (event.getDeleteFlag())
			{
				eventEntity.setState(State.DELETED);
				ret = EventDataManager.getInstance(mContext).DeleteEvent(eventEntity);
			}
			else
			{
				eventEntity.setEvent(event);
				ret = EventDataManager.getInstance(mContext).SyncEventEntity(eventEntity);
			}
		}

		return ret;
	}
}
