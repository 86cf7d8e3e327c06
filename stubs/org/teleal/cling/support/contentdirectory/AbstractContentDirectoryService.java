// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the ContentDirectory:1 service; Browse and Search hand on to browse() and search().
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.csv.CSV;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.SortCriterion;

@UpnpService(serviceId = @UpnpServiceId("ContentDirectory"), serviceType = @UpnpServiceType("ContentDirectory"))
public abstract class AbstractContentDirectoryService {

	@UpnpAction(out = @UpnpOutputArgument(name = "SearchCaps", stateVariable = "SearchCapabilities"))
	public CSV<String> getSearchCapabilities() {
		return new CSV<String>() {
		};
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "SortCaps", stateVariable = "SortCapabilities"))
	public CSV<String> getSortCapabilities() {
		return new CSV<String>() {
		};
	}

	@UpnpAction(out = @UpnpOutputArgument(name = "Id", stateVariable = "SystemUpdateID"))
	public UnsignedIntegerFourBytes getSystemUpdateID() {
		return new UnsignedIntegerFourBytes(0);
	}

	@UpnpAction(out = {
			@UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult"),
			@UpnpOutputArgument(name = "NumberReturned", stateVariable = "A_ARG_TYPE_Count", getterName = "getCount"),
			@UpnpOutputArgument(name = "TotalMatches", stateVariable = "A_ARG_TYPE_Count", getterName = "getTotalMatches"),
			@UpnpOutputArgument(name = "UpdateID", stateVariable = "A_ARG_TYPE_UpdateID", getterName = "getContainerUpdateID")})
	public BrowseResult browse(
			@UpnpInputArgument(name = "ObjectID", aliases = "ContainerID", stateVariable = "A_ARG_TYPE_ObjectID") String objectId,
			@UpnpInputArgument(name = "BrowseFlag") String browseFlag,
			@UpnpInputArgument(name = "Filter") String filter,
			@UpnpInputArgument(name = "StartingIndex", stateVariable = "A_ARG_TYPE_Index") UnsignedIntegerFourBytes firstResult,
			@UpnpInputArgument(name = "RequestedCount", stateVariable = "A_ARG_TYPE_Count") UnsignedIntegerFourBytes maxResults,
			@UpnpInputArgument(name = "SortCriteria") String orderBy) throws ContentDirectoryException {
		BrowseFlag flag = BrowseFlag.valueOrNullOf(browseFlag);
		if (flag == null) throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, "Unknown BrowseFlag " + browseFlag);
		return browse(objectId, flag, filter, firstResult.getValue(), maxResults.getValue(), SortCriterion.valueOf(orderBy));
	}

	public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults,
			SortCriterion[] orderby) throws ContentDirectoryException;

	@UpnpAction(out = {
			@UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult"),
			@UpnpOutputArgument(name = "NumberReturned", stateVariable = "A_ARG_TYPE_Count", getterName = "getCount"),
			@UpnpOutputArgument(name = "TotalMatches", stateVariable = "A_ARG_TYPE_Count", getterName = "getTotalMatches"),
			@UpnpOutputArgument(name = "UpdateID", stateVariable = "A_ARG_TYPE_UpdateID", getterName = "getContainerUpdateID")})
	public BrowseResult search(
			@UpnpInputArgument(name = "ContainerID", stateVariable = "A_ARG_TYPE_ObjectID") String containerId,
			@UpnpInputArgument(name = "SearchCriteria") String searchCriteria,
			@UpnpInputArgument(name = "Filter") String filter,
			@UpnpInputArgument(name = "StartingIndex", stateVariable = "A_ARG_TYPE_Index") UnsignedIntegerFourBytes firstResult,
			@UpnpInputArgument(name = "RequestedCount", stateVariable = "A_ARG_TYPE_Count") UnsignedIntegerFourBytes maxResults,
			@UpnpInputArgument(name = "SortCriteria") String orderBy) throws ContentDirectoryException {
		return search(containerId, searchCriteria, filter, firstResult.getValue(), maxResults.getValue(), SortCriterion.valueOf(orderBy));
	}

	public abstract BrowseResult search(String containerId, String searchCriteria, String filter, long firstResult, long maxResults,
			SortCriterion[] orderBy) throws ContentDirectoryException;
}
