/*
 * Parses a velrora group-list reply. The shared response fields go through the inherited setters,
 * then the group id, name and count are read. Each velrora record under metaios becomes a
 * VelroraItemBean, kept in document order.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VelroraListResp 
	extends _AbstractResponse
	implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String groupId;
	public String groupName;
	public Integer count;
	public List<VelroraItemBean> metaios;
	
	@SuppressWarnings("unchecked")
	public VelroraListResp(_AbstractSubData sd) {
		this.setChecksum(sd.getTagText("checksum"));
		// Integer.parseInt throws NumberFormatException when erCode or count is null or not an
		// integer, which aborts construction.
		this.setErCode(Integer.parseInt(sd.getTagText("erCode")));
		this.setReason(sd.getTagText("reason"));
		this.setReturnStatus(sd.getTagText("returnStatus"));
		this.setMessage(sd.getTagText("message"));
		
		this.groupId=sd.getTagText("groupId");
		this.groupName=sd.getTagText("groupName");
		// count is kept as sent and is not checked against the number of parsed items.
		this.count=Integer.parseInt(sd.getTagText("count"));
		ArrayList<_AbstractSubData> sds=
				(ArrayList<_AbstractSubData>)sd.getItems("metaios", "velrora");
		this.metaios=new ArrayList<VelroraItemBean>();
		for (_AbstractSubData subSD:sds) {
			metaios.add(new VelroraItemBean(subSD));
		}
	}
}
