/*
 * Keeps buyer registrations and buy orders in a pigeon engine: each record is saved as JSON bytes
 * under its id, and sorted lists index registrations, orders and each buyer's downloadable apps.
 * register and saveBuyOrder create records and add list entries, and setBuyOrderState moves an
 * order from received to paid to downloaded. Each list entry is keyed by getRevertComparableString
 * of a millisecond time at width 13. Paying an order adds its app to the list named after the
 * order's merUUID, and marking it downloaded removes that entry again.
 */
package net.taltevan.is1.appmarket.service.impl;

import java.security.SecureRandom;
import java.util.List;

import net.taltevan.is1.appmarket.bean.App;
import net.taltevan.is1.appmarket.bean.BuyOrder;
import net.taltevan.is1.appmarket.bean.BuyerRegistration;
import net.taltevan.is1.appmarket.service.IBuyService;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Orders are stored as JSON under their id, and also indexed in an all-orders list; the app of
 * each paid order is indexed in a per-buyer list of downloadable apps.
 */
public class NormalBuyService implements IBuyService {

	/**
	 * Every method reads or writes through this engine, so it must be set by setPigeon before any
	 * other call.
	 */
	IPigeonEngine pigeon;

	public IPigeonEngine getPigeon() {
		return pigeon;
	}

	public void setPigeon(IPigeonEngine pigeon) {
		this.pigeon = pigeon;
	}

	ISortList getAllBuyerRegistration() throws Exception {
		return pigeon.getListFactory().getList("allBuyerRegistrations", true);
	}

	@Override
	public String register(BuyerRegistration buyerRegisterRequest)
			throws Exception {
		// An existing registration keeps its key and createTime, so registering again with the
		// same uuid returns the same key and adds no second list entry.
		BuyerRegistration old = getBuyerRegistration(buyerRegisterRequest
				.getUuid());
		if (old != null) {
			buyerRegisterRequest.setKey(old.getKey());
			buyerRegisterRequest.setCreateTime(old.getCreateTime());
		} else {
			// A new buyer gets a 16-character key of letters and digits drawn with SecureRandom.
			String key = RandomStringUtils.random(16, 0, 0, true, true, null,
					new SecureRandom());
			buyerRegisterRequest.setKey(key);
			buyerRegisterRequest.setCreateTime(System.currentTimeMillis());

			SortListObject sobj = new SortListObject(
					CommonTools.getRevertComparableString(
							buyerRegisterRequest.getCreateTime(), 13),
					buyerRegisterRequest.getUuid());
			getAllBuyerRegistration().add(sobj);
		}

		// Both the new and the re-registration path overwrite the stored JSON under the uuid, so
		// other fields of the request replace the old ones.
		pigeon.getFlexObjectFactory().saveBytes(buyerRegisterRequest.getUuid(),
				CommonTools.beanToJson(buyerRegisterRequest));

		return buyerRegisterRequest.getKey();
	}

	@Override
	public BuyerRegistration getBuyerRegistration(String uuid) throws Exception {
		return CommonTools.getObject(uuid,
				BuyerRegistration.class, pigeon.getFlexObjectFactory());
	}

	ISortList getBuyOrderList() throws Exception {
		return pigeon.getListFactory().getList("allBuyOrders", true);
	}

	ISortList getDownloadableList(String buyerUUID) throws Exception {
		return pigeon.getListFactory().getList(
				"downloadableApps_" + buyerUUID, true);
	}

	/**
	 * The uuid comes first in the key even though it is the second parameter: appId "7" and uuid
	 * "u1" give "app_u1_7".
	 */
	String getApp2OrderKey(String appId, String uuid) {
		return "app_" + uuid + "_" + appId;
	}

	@Override
	public String saveBuyOrder(BuyOrder buyOrder) throws Exception {
		// Every new order starts in the received state, which setBuyOrderState requires before it
		// can be paid.
		String id = "buyOrder_" + pigeon.getIdGenerator().getId("buyOrder");
		buyOrder.setId(id);
		buyOrder.setState(BuyOrder.BuyOrderState.received);
		buyOrder.setReceivedTime(System.currentTimeMillis());
		pigeon.getFlexObjectFactory().saveBytes(id,
				CommonTools.beanToJson(buyOrder));
		// Links this buyer and app to the order so getBuyOrderByAppId can find it; the link uses
		// the order's merUUID as the buyer uuid.
		pigeon.getFlexObjectFactory().saveContent(
				getApp2OrderKey(buyOrder.getAppId(), buyOrder.getMerUUID()), id);

		SortListObject sobj = new SortListObject();
		sobj.setKey(CommonTools.getRevertComparableString(
				buyOrder.getReceivedTime(), 13));
		sobj.setObjid(id);

		getBuyOrderList().add(sobj);

		return id;
	}

	@Override
	public List<App> getDownloadableApps(String buyerUUID, int from, int num)
			throws Exception {
		// Entries in this list hold app ids, so each one is loaded as an App by that id; from and
		// num pick the page.
		return CommonTools.getObjects(getDownloadableList(buyerUUID), from, num,
				App.class, pigeon.getFlexObjectFactory());
	}

	@Override
	public void setBuyOrderState(String orderId, BuyOrder.BuyOrderState state)
			throws Exception {
		// States other than paid and downloaded change nothing.
		if (state == BuyOrder.BuyOrderState.paid) {
			BuyOrder buyOrder = getBuyOrder(orderId);
			// Only a received order is paid, so a repeated paid call adds no second downloadable
			// entry.
			if (buyOrder.getState() == BuyOrder.BuyOrderState.received) {
				SortListObject sobj = new SortListObject();
				sobj.setKey(CommonTools.getRevertComparableString(
						buyOrder.getReceivedTime(), 13));
				sobj.setObjid(buyOrder.getAppId());

				getDownloadableList(buyOrder.getMerUUID()).add(sobj);

				buyOrder.setState(BuyOrder.BuyOrderState.paid);
				pigeon.getFlexObjectFactory().saveBytes(orderId,
						CommonTools.beanToJson(buyOrder));
			}

		}

		// Unlike paid, this runs whatever the current state is, and the order is saved as
		// downloaded even if it was never paid.
		if (state == BuyOrder.BuyOrderState.downloaded) {
			BuyOrder buyOrder = getBuyOrder(orderId);

			SortListObject sobj = new SortListObject();
			sobj.setKey(CommonTools.getRevertComparableString(
					buyOrder.getReceivedTime(), 13));
			sobj.setObjid(buyOrder.getAppId());

			// Deletion needs a SortListObject equal to the one added when the order was paid, so
			// the key is rebuilt from the same receivedTime with width 13 and the same app id.
			getDownloadableList(buyOrder.getMerUUID()).delete(sobj);

			buyOrder.setState(BuyOrder.BuyOrderState.downloaded);
			pigeon.getFlexObjectFactory().saveBytes(orderId,
					CommonTools.beanToJson(buyOrder));

		}

	}

	@Override
	public BuyOrder getBuyOrder(String orderId) throws Exception {
		return CommonTools.getObject(orderId, BuyOrder.class,
				pigeon.getFlexObjectFactory());
	}

	@Override
	public BuyOrder getBuyOrderByAppId(String appId, String uuid)
			throws Exception {
		String orderId = pigeon.getFlexObjectFactory().getContent(
				getApp2OrderKey(appId, uuid));
		// A blank or absent link means this buyer has no order for the app, so null is returned
		// instead of a lookup.
		if (StringUtils.isBlank(orderId)) {
			return null;
		}

		return getBuyOrder(orderId);
	}

}
