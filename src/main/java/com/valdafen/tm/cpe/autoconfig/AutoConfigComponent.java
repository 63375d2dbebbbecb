/*
 * Keeps an in-memory cache of a device data model, object paths and their parameters, and mirrors
 * every change into two tables of a content provider. onStart loads both tables once into
 * pathNodeMapping and the forced-inform list. After that, lookups read only the cache. Each write
 * first validates against the cache, then applies one provider batch, and updates the cache only
 * after that batch succeeds. add builds new instances from the bundled XML asset. The value
 * setters can also trigger a value change inform through the ACS agent from the context.
 */
package com.valdafen.tm.cpe.autoconfig;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.valdafen.tm.common.DomUtility;
import com.valdafen.tm.common.DomUtilityException;
import com.valdafen.tm.cpe.autoconfig.db.DatabaseException;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Config;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.GatewayInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.LAN;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.UserInterface;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest.EventStruct;
import com.valdafen.tm.logging.AndroidLogFactory;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the auto-config, local and remote config manager interfaces on one shared cache, so
 * changes made through any of them are seen by all three. setContext must be called before
 * onStart, because readTree and every provider call go through mContext.
 */
public class AutoConfigComponent extends CpeComonent implements
		AutoConfigManager,LocalConfigManager,RemoteConfigManager {

	private JrmLogger logger = JrmLoggerFactory
			.getInstance(AutoConfigComponent.class);
	/**
	 * Asset name, opened twice in add: once to check that the object may get another entry, once
	 * to build the new instance's nodes.
	 */
	private static final String JRM_DATE_XML = "jrm-date.xml";
	/**
	 * Parameter written by updateParameterKey, which deleteObject calls after a successful delete.
	 */
	private static final String PARAMETER_NAME_PARAMETERKEY = "Device.ManagementServer.ParameterKey";

	/**
	 * Null until setContext; readTree and all batch writes dereference it.
	 */
	private CpeContext mContext;

	static {
		// Runs when the class loads, which is before the instance logger field is initialized, so
		// JrmLoggerFactory already has the Android factory when getInstance runs.
		JrmLoggerFactory.setLogFactory(new AndroidLogFactory());
	}

	/**
	 * Objects table, matched by its "name" column in deletes; queryMaxId reads its ID column. Both
	 * URIs share the authority passed to applyBatch.
	 */
	private static final String URI_TAB_OBJECT = "content://com.zalverex.streamnet.datamodel/tab_object";
	private static final String URI_TAB_PARAMETER = "content://com.zalverex.streamnet.datamodel/tab_parameter";

	/**
	 * Filled only by addNodeMapping, which readTree drives, and cleared at the start of readTree;
	 * getForceInformParameter returns this same list.
	 */
	private List<ParameterNode> mForceInformParameters = new ArrayList<ParameterNode>();

	// n tier structure relationship
	private Map<String, Node> pathNodeMapping = new HashMap<String, Node>();
	/**
	 * Set by readTree when an object named exactly "Device.ManagementServer." is read; null if
	 * none exists. mDeviceInfo works the same way for "Device.DeviceInfo.".
	 */
	private ManagementServer mManageMentServer;
	private DeviceInfo mDeviceInfo;

	@Override
	public void setContext(CpeContext context) {
		mContext = context;
	}

	@Override
	protected void onStart() throws Exception {
		super.onStart();
		// Loads the cache before the component serves calls; every query method reads only
		// pathNodeMapping, so without this load every query finds nothing.
		readTree();
	}

	private void readTree() {
		// Clearing keeps a second load from adding forced-inform parameters twice; pathNodeMapping
		// is not cleared, so names from an earlier load stay unless the same name is put again.
		mForceInformParameters.clear();
		ContentResolver contentResolver = mContext.getAndroidContext()
				.getContentResolver();
		Uri uriObjNode = Uri.parse(URI_TAB_OBJECT);
		Uri uriParaNode = Uri.parse(URI_TAB_PARAMETER);
		String[] projection = new String[] { "*" };

		Cursor cObjs = null;
		Cursor cParams = null;
		try {
			cObjs = contentResolver.query(uriObjNode, projection, null, null,
					null);
			cParams = contentResolver.query(uriParaNode, projection, null,
					null, null);
			// Both cursors are read with every column ("*") and combined into object nodes that
			// carry their parameters; the cursors stay open until the finally block.
			List<ModifiableObjectNode> objs = DomUtility.combObjAndPar(cObjs,
					cParams);

			for (ModifiableObjectNode obj : objs) {
				// Names are compared exactly, including the trailing dot.
				if ("Device.ManagementServer.".equals(obj.getName())) {
					mManageMentServer = new ManagementServer(
							obj);
				} else if ("Device.DeviceInfo.".equals(obj.getName())) {
					mDeviceInfo = new DeviceInfo(obj);
				}
				// Runs for every object, including the two captured above, so they can also be
				// found by path.
				addNodeMapping(obj);
			}
		} finally {
			// Each cursor is closed on its own because either query may have returned null or
			// thrown before the other was created.
			if (cObjs != null && !cObjs.isClosed()) {
				cObjs.close();
			}
			if (cParams != null && !cParams.isClosed()) {
				cParams.close();
			}
		}

	}

	@Override
	protected void onStop() throws Exception {
		super.onStop();
	}

	/**
	 * Adds a new instance of an object
	 * 
	 * @param objectName
	 *            the path name of the object. It MUST include the trailing dot
	 * @return int the instance number of the object that was added
	 * @throws AutoconfigManagerException
	 *             if the object cannot be added
	 */
	@Override
	public int add(String objectName) throws AutoconfigManagerException {
		// Checks run in order, and both failures give 9003, the same code as an object the model
		// asset rejects.
		if (objectName == null || objectName.length() == 0) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}
		if (!objectName.endsWith(".")) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}

		ModifiableObjectNode node = null;
		boolean isVal = false;
		int instanceNumber = 0;

		InputStream is = null;

		try {
			is = mContext.getAndroidContext().getAssets().open(JRM_DATE_XML);
			// Counts the cached instances of this object, e.g. 2 for Device.X.1. and
			// Device.X.[a1]., so the validator can compare the count with the model's maximum.
			int currEntries = getEntries(objectName);

			// Validate objectModel
			isVal = DomUtility.validateObjectNode(is, objectName, currEntries);
			// The first stream is closed here and a fresh one is opened, so genInstance reads the
			// asset from its start.
			is.close();

			is = mContext.getAndroidContext().getAssets().open(JRM_DATE_XML);
			// generate instance number and instance
			instanceNumber = genInstanceNumber(objectName);
			// The instance number comes from queryMaxId, so it is unique across the whole objects
			// table, not counted per object type.
			node = DomUtility.genInstance(is, objectName, instanceNumber);

		} catch (IOException ex) {
			logger.error(ex.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);

		} catch (DomUtilityException e) {
			// Exceeding the maximum entries maps to 9004, an unknown path maps to 9003, and any
			// other utility error maps to 9002; the catch-all below also turns unexpected runtime
			// errors into 9002.
			if (e.getErrorCode() == DomUtilityException.ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES) {
				logger.error(e.getMessage());
				throw new AutoconfigManagerException(
						AutoconfigManagerException.RESOURCES_EXCEEDED_9004);
			} else if (e.getErrorCode() == DomUtilityException.ERROR_CODE_VALIDATE_NO_PATH) {
				logger.error(e.getMessage());
				throw new AutoconfigManagerException(
						AutoconfigManagerException.INVALID_ARGUMENTS_9003);
			} else {
				logger.error(e.getMessage());
				throw new AutoconfigManagerException(
						AutoconfigManagerException.INTERNAL_ERROR_9002);
			}
		} catch (DatabaseException e) {
			logger.error(e.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}

		// These checks run after the finally block, so the asset stream is already closed when
		// they throw; a false validation or a null node is reported as 9003.
		if (!isVal) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}

		if (node == null) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}

		boolean validatePara = false;
		try {
			// Checks the generated parameters' values against their syntax; a syntax error and a
			// plain false both end as 9003, and nothing has been written yet.
			validatePara = DomUtility.validatePara(node.getParameterNode());
		} catch (SyntaxException e) {
			logger.error(e.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}

		if (!validatePara) {
			logger.error(new AutoconfigManagerException(
					AutoconfigManagerException.CODE_ERROR_ADD_NODE_VALIDATE_PARA).getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_ARGUMENTS_9003);
		}

		// A save failure is logged with its own code and then reported to the caller as 9002.
		try {
			// update Db
			saveNode(node);
		} catch (AutoconfigManagerException e) {
			logger.error(e.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		}

		// Returned only after the batch write and the cache update both succeeded.
		return instanceNumber;
	}

	/**
	 * Delegates naming to DomUtility; add does not call it.
	 */
	public String genInstanceName(String objectName, int instanceNumber)
			throws Exception {
		return DomUtility.genInstanceName(objectName, instanceNumber);
	}

	/**
	 * One above the largest ID in the objects table, e.g. max ID 41 gives 42; queryMaxId returns 1
	 * for an empty result, giving 2.
	 */
	public int genInstanceNumber(String objectName) throws DatabaseException {
		int maxId = this.queryMaxId();
		return maxId + 1;
	}

	@SuppressLint("NewApi")
	private void saveNode(Node node) throws AutoconfigManagerException {

		// One insert for the object row followed by one per parameter, all sent as one batch, so
		// on success the object and its parameters are written together.
		List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Uri uriObjNode = Uri.parse(URI_TAB_OBJECT);
		// objects node
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(uriObjNode);
		// The cast requires a ModifiableObjectNode, which is what add passes from genInstance.
		ModifiableObjectNode objNode = (ModifiableObjectNode) node;

		builder.withValue("access", objNode.getAccess());
		builder.withValue("description", objNode.getDescription());
		builder.withValue("name", objNode.getName());
		builder.withValue("maxEntries", objNode.getMaxEntries());
		builder.withValue("minEntries", objNode.getMinEntries());
		ops.add(builder.build());
		// parameters node

		Map<String, ParameterNode> params = objNode.getParameterNode();

		Iterator<Entry<String, ParameterNode>> ite = params.entrySet()
				.iterator();

		Uri uriParaNode = Uri.parse(URI_TAB_PARAMETER);
		while (ite.hasNext()) {
			Entry<String, ParameterNode> entry = ite.next();
			String key = entry.getKey();
			ParameterNode param = params.get(key);

			builder = ContentProviderOperation.newInsert(uriParaNode);
			builder.withValue("name", param.getName());
			builder.withValue("access", param.getAccess());
			builder.withValue("syntax", param.getSyntax().getTemplate());
			builder.withValue("parent", param.getParent());
			builder.withValue("activeNotify", param.getActiveNotify());
			// The boolean is stored as 1 or 0; syntax is stored as its template string.
			builder.withValue("forcedInform", param.isForcedInform() ? 1 : 0);
			builder.withValue("value", param.getValue());
			builder.withValue("description", param.getDescription());
			ops.add(builder.build());
		}

		// If the batch throws, the method throws before the cache is touched, so the cache never
		// holds nodes the provider refused.
		try {
			mContext.getAndroidContext()
					.getContentResolver()
					.applyBatch("com.zalverex.streamnet.datamodel",
							(ArrayList<ContentProviderOperation>) ops);
		} catch (RemoteException e) {
			throw new AutoconfigManagerException(AutoconfigManagerException.CODE_ERROR_ADD_NODE_SAVE_DB);
		} catch (OperationApplicationException e) {
			throw new AutoconfigManagerException(AutoconfigManagerException.CODE_ERROR_ADD_NODE_SAVE_DB);
		}

		// update pathNode mapping
		pathNodeMapping.put(node.getName(), node);
		// Parameters are cached under their map keys. Unlike addNodeMapping, this does not add
		// forced-inform parameters to mForceInformParameters; queryForcedInformNodes still finds
		// them by scanning the cache.
		ite = params.entrySet().iterator();
		while (ite.hasNext()) {
			Entry<String, ParameterNode> entry = ite.next();
			String key = entry.getKey();
			ParameterNode param = params.get(key);
			pathNodeMapping.put(key, param);
		}
	}

	/**
	 * Scans every cached object and counts the names that are exactly one instance of the given
	 * path, e.g. for "Device.X." the keys Device.X.1., Device.X.[a1]. and Device.X.1.Name give 2;
	 * the parameter fails the ObjectNode test.
	 */
	private int getEntries(String name) {
		String typePath = name;
		// For "Device.X.", an object named "Device.X.12." matches the first pattern and
		// "Device.X.[a1]." the second, each as a whole name, so "Device.X.12.Sub." is no instance;
		// the continue keeps one name from being counted twice.
		String idPath = typePath + "[0-9]+.";
		String aliasPath = typePath + "\\[[0-9a-zA-Z]+\\].";

		int entries = 0;

		Pattern pattern1 = Pattern.compile(idPath);
		Pattern pattern2 = Pattern.compile(aliasPath);

		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();

			Node node = pathNodeMapping.get(key);
			// The contains test is only a quick filter; the whole-name regex matches below decide
			// whether a name counts.
			if (node instanceof ObjectNode
					&& node.getName().contains(typePath)) {
				Matcher matcher1 = pattern1.matcher(node.getName());
				// if it's tab1.1. format
				if (matcher1.matches()) {
					entries++;
					continue;
				}
				// if it's tab1.[alias]. format
				Matcher matcher2 = pattern2.matcher(node.getName());
				if (matcher2.matches()) {
					entries++;
				}
			}
		}

		return entries;
	}

	/**
	 * Reads a single aggregate, max(ID), aliased as ID, from the objects table.
	 */
	private int queryMaxId() throws DatabaseException {
		Uri uri = Uri.parse(URI_TAB_OBJECT);
		String[] projection = new String[] { "max(ID) ID" };
		Cursor cursor = null;
		// Stays 1 when the cursor has no row.
		int maxId = 1;
		try {
			cursor = this.mContext.getAndroidContext().getContentResolver()
					.query(uri, projection, null, null, null);
			// A null cursor throws here, and that failure, like any other, leaves through the
			// catch as DatabaseException.
			if (cursor.moveToNext()) {
				maxId = cursor.getInt(0);
			}
			return maxId;
		} catch (Exception e) {
			// The cause is not kept; add turns this into 9002.
			throw new DatabaseException(DatabaseException.CODE_ERROR_QUERY_MAX_ID);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes an object and all nodes below its path
	 * 
	 * @param objName
	 *            the path of the object, with the trailing dot
	 * @return List&lt;Node&gt; the deleted nodes
	 * @throws AutoconfigManagerException
	 *             if the delete fails, a descriptive exception would be thrown
	 */
	@Override
	public List<Node> delete(String objName) throws AutoconfigManagerException {
		// Every check gives 9005: null or empty, no trailing dot, or a path not in the cache.
		if (objName == null || objName.length() == 0) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		if (!objName.endsWith(".")) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		if (!pathNodeMapping.containsKey(objName)) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		List<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		Uri uriObjNode = Uri.parse(URI_TAB_OBJECT);
		Uri uriParaNode = Uri.parse(URI_TAB_PARAMETER);

		List<Node> delNodes = new ArrayList<Node>();

		// Selects every cached key that contains objName, which includes the object itself and
		// everything below it, e.g. Device.X.1. matches Device.X.1.Name and Device.X.1.Sub.Val.
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			Node node = pathNodeMapping.get(key);
			if (key.contains(objName)) {
				delNodes.add(node);
				ContentProviderOperation.Builder builder = null;
				// The node type picks the table; both deletes match on the "name" column.
				if (node instanceof ObjectNode) {
					builder = ContentProviderOperation.newDelete(uriObjNode);
				} else {
					builder = ContentProviderOperation.newDelete(uriParaNode);
				}
				String selectionClause = "name=?";
				String[] selectionArgs = new String[] { node.getName() };
				builder.withSelection(selectionClause, selectionArgs);
				cpos.add(builder.build());
			}
		}

		// The whole batch goes to the provider at once; if it throws, the cache is left as it was
		// and the error becomes 9002.
		try {
			mContext.getAndroidContext()
					.getContentResolver()
					.applyBatch("com.zalverex.streamnet.datamodel",
							(ArrayList<ContentProviderOperation>) cpos);
		} catch (RemoteException e) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		} catch (OperationApplicationException e) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		}

		// update pathNode mapping
		for (Node node : delNodes) {
			// Nodes are removed only after the loop over keySet ends, because removing during that
			// iteration would break the iterator.
			pathNodeMapping.remove(node.getName());
		}

		return delNodes;
	}

	/**
	 * Caches an object and, through its parameter map, each of its parameters under the
	 * parameter's own name; forced-inform parameters are also collected for
	 * getForceInformParameter.
	 */
	private void addNodeMapping(Node node) {
		if (node != null) {
			pathNodeMapping.put(node.getName(), node);
			// Any ObjectNode is cast to ModifiableObjectNode, which readTree supplies.
			if (node instanceof ObjectNode) {
				Map<String, ParameterNode> childNodes = ((ModifiableObjectNode) node)
						.getParameterNode();
				Iterator<Entry<String, ParameterNode>> ite = childNodes
						.entrySet().iterator();
				while (ite.hasNext()) {
					Entry<String, ParameterNode> entry = ite.next();
					String key = entry.getKey();
					ParameterNode paraNode = childNodes.get(key);
					pathNodeMapping.put(paraNode.getName(), paraNode);
					// Check if paraNode
					// is mandatory event,
					// if it is,add the
					// object to mandatory
					// list
					if (paraNode.isForcedInform()
							&& !mForceInformParameters.contains(paraNode)) {
						// The contains check relies on ParameterNode equality and keeps repeated
						// loads from listing the same node twice.
						mForceInformParameters.add(paraNode);
					}
				}
			}
		}
	}

	/**
	 * Updates a set of parameter values
	 * 
	 * @param params
	 *            a map of one or more parameter names to parameter values
	 * @return List&lt;ParameterNode&gt; the modified parameter nodes whose
	 *         active notification is set
	 * @throws AutoconfigManagerException
	 *             if the update fails, a descriptive exception would be thrown
	 */
	@SuppressLint("NewApi")
	private List<ParameterNode> updateParameterValue(Map<String, String> params)
			throws AutoconfigManagerException {

		List<ParameterNode> notifyList = new ArrayList<ParameterNode>();

		List<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		Uri uri = Uri.parse(URI_TAB_PARAMETER);
		// An empty map returns before validation and before any provider call.
		if (params.size() == 0) {
			return notifyList;
		}

		// All names are checked before any write, so one unknown name (9005) or one bad value
		// (9007) rejects the whole map.
		boolean isNonExist = DomUtility.validateNonExist(params, pathNodeMapping);
		if (isNonExist) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}
		
		boolean isValueError = DomUtility.validateValue(params, pathNodeMapping);
		if (isValueError) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_VALUE_9007);
		}
		
		// For a name without a trailing dot, query is an exact lookup, so an update is queued only
		// for names present in the cache.
		Iterator<Entry<String, String>> ite = params.entrySet().iterator();
		while (ite.hasNext()) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(uri);
			Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String value = params.get(key);
			// Each queued update sets only the "value" column of the row whose name equals the
			// key.
			List<Node> nodes = query(key,true);
			if(nodes.size()>0){
				builder.withValue("value", value);
				String[] selectionArgs={key};
				builder.withSelection("name=?", selectionArgs);
				cpos.add(builder.build());
			}
			
		}

		// Any failure, checked or not, becomes 9002, and the cache still holds the old values.
		try {
			mContext.getAndroidContext()
					.getContentResolver()
					.applyBatch("com.zalverex.streamnet.datamodel",
							(ArrayList<ContentProviderOperation>) cpos);
		} catch (RemoteException e) {
			logger.error(e.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);		
		} catch (OperationApplicationException e) {
			logger.error(e.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		}

		// update pathNode mapping
		ite = params.entrySet().iterator();
		// The cache is updated in a second pass only after the batch succeeded; e.g. {A: "5"},
		// where A has activeNotify 2, sets A to "5" and returns [A].
		while (ite.hasNext()) {
			Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String value = params.get(key);
			List<Node> nodes = query(key,true);
			if(nodes.size()>0){
				// The cast assumes cached parameter nodes are ModifiableParameterNode.
				ModifiableParameterNode para = (ModifiableParameterNode)nodes.get(0);
				para.setValue(value);
				// Only parameters with active notification, activeNotify 2, are returned.
				if(para.getActiveNotify()==2){
					notifyList.add(para);
				}
			}
		}

		return notifyList;
	}

	/**
	 * Applies "access" and "activeNotify" to the cached nodes, then writes the caller's attribute
	 * map to the parameters table and returns how many row updates were queued.
	 */
	public int updateParameterAttr(String parameterName,
			Map<String, String> parameterAttrs)
			throws AutoconfigManagerException {

		if (parameterName == null || "".equals(parameterName)) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		// A path with a trailing dot selects every node beneath it, so one call can change a whole
		// subtree; a name without a dot selects one exact node.
		List<Node> nodes = query(parameterName, false);
		if (nodes.size() == 0) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		Iterator<Entry<String, String>> ite = parameterAttrs.entrySet()
				.iterator();
		while (ite.hasNext()) {
			Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String value = parameterAttrs.get(key);

			if ("access".equals(key)) {
				if ("".equals(value)) {
					// Only the local copy changes: the cached nodes get "11" for an empty value
					// and "10" otherwise, while the map passed on to updateParameter2Db keeps the
					// caller's original string.
					value = "11";
				} else {
					value = "10";
				}

				for (Node node : nodes) {
					if (node instanceof ParameterNode) {
						ParameterNode para = ((ParameterNode) node);
						para.setAccess(value);
					}
				}
			} else if ("activeNotify".equals(key)) {
				// An empty or null value means 0; a non-numeric value throws NumberFormatException
				// out of this method.
				int activeNotify = 0;
				if (value != null && !"".equals(value)) {
					activeNotify = Integer.parseInt(value);
				}
				for (Node node : nodes) {
					if (node instanceof ParameterNode) {
						ModifiableParameterNode para = ((ModifiableParameterNode) node);
						// A forced-inform parameter accepts only "2"; the throw can come after
						// earlier nodes in the list were already changed in the cache, and then
						// nothing is written to the provider.
						if (para.isForcedInform() && !"2".equals(value)) {
							throw new AutoconfigManagerException(
									AutoconfigManagerException.INVALID_PARAMETER_VALUE_9007);
						}
						para.setActiveNotify(activeNotify);
					}
				}
			}
		}

		// Only node data is in memory; the map's keys are used directly as column names there.
		return updateParameter2Db(nodes, parameterAttrs);
	}

	@SuppressLint("NewApi")
	private int updateParameter2Db(List<Node> nodes,
			Map<String, String> parameterAttrs)
			throws AutoconfigManagerException {
		ContentProviderOperation.Builder builder = null;

		Uri uri = Uri.parse(URI_TAB_PARAMETER);
		List<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		for (Node node : nodes) {
			// With no attribute to write (no notification change) nothing is queued.
			if (node instanceof ParameterNode && parameterAttrs.size() > 0) {
				// One update per parameter node, with every attribute as a column value; object
				// nodes get none.
				builder = ContentProviderOperation.newUpdate(uri);
				Iterator<Entry<String, String>> ite = parameterAttrs
						.entrySet().iterator();
				while (ite.hasNext()) {
					Entry<String, String> entry = ite.next();
					String key = entry.getKey();
					String value = parameterAttrs.get(key);

					builder.withValue(key, value);
					String selection = "name=?";
					String[] selectionArgs = new String[] { node.getName() };
					// The same selection is set again for each attribute, so the last call, which
					// names the same row, is the one used.
					builder.withSelection(selection, selectionArgs);
				}
				cpos.add(builder.build());
			}
		}

		try {
			mContext.getAndroidContext()
					.getContentResolver()
					.applyBatch("com.zalverex.streamnet.datamodel",
							(ArrayList<ContentProviderOperation>) cpos);
		} catch (RemoteException e) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		} catch (OperationApplicationException e) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INTERNAL_ERROR_9002);
		}
		// Returns the number of queued updates, one per parameter node (none without attributes),
		// not the number of rows the provider changed.
		return cpos.size();

	}

	/**
	 * Does nothing and always reports success
	 * 
	 * @return true
	 */
	@Override
	public boolean update(String objectName, Map<String, String> items)
			throws AutoconfigManagerException {

		return true;
	}

	/**
	 * Queries nodes by path
	 * 
	 * @param parameterName
	 *            the path to query, for example Device.DeviceInfo. A path
	 *            without a trailing dot is matched exactly.
	 * @param nextLevel
	 *            if true only the next level below the path is returned,
	 *            otherwise every node whose path contains the given path
	 * @return the matching nodes
	 */
	@Override
	public List<Node> query(String parameterName, boolean nextLevel) {
		List<Node> nodes = new ArrayList<Node>();
		// The trailing-dot test also holds for an empty string, since both sides are -1, so ""
		// behaves like a path: without nextLevel it matches every key, with nextLevel every
		// top-level key.
		int dotIndex = parameterName.lastIndexOf(".");
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		if (dotIndex == parameterName.length() - 1) {
			// The path is put into the regex unescaped. The extra segment allows only letters,
			// digits and underscores, so Device.X. lists Device.X.Name and Device.X.1. but not
			// Device.X.[a1]. or Device.X.1.Name.
			if (nextLevel) {
				// Both patterns must match the whole key: one more segment, object or parameter.
				Pattern patternObj = Pattern.compile(parameterName
						+ "[a-zA-Z0-9_]+[.]");
				Pattern patternPara = Pattern.compile(parameterName
						+ "[a-zA-Z0-9_]+");
				while (ite.hasNext()) {
					String key = ite.next();
					Matcher matcherObj = patternObj.matcher(key);
					Matcher matcherPara = patternPara.matcher(key);
					if (matcherObj.matches() || matcherPara.matches()) {
						Node node = pathNodeMapping.get(key);
						nodes.add(node);
					}
				}
			} else {
				// A substring test, so the path's own entry is included along with all its
				// descendants.
				while (ite.hasNext()) {
					String key = ite.next();

					if (key.contains(parameterName)) {
						Node node = pathNodeMapping.get(key);
						nodes.add(node);
					}
				}
			}
		} else {
			// A name without a trailing dot returns at most one node, found by exact equality.
			while (ite.hasNext()) {
				String key = ite.next();

				if (key.equals(parameterName)) {
					Node node = pathNodeMapping.get(key);
					nodes.add(node);
					break;
				}
			}
		}
		return nodes;
	}

	public int getNodeCount() {
		return pathNodeMapping.size();
	}

	/**
	 * Gets the names of the nodes in a path and whether they are writable
	 * 
	 * @param parameterName
	 *            the path to query, for example Device.DeviceInfo.
	 * @param nextLevel
	 *            if true the query will only retrieve the next level down from
	 *            the path, if false it will return the rest of the tree below
	 *            the path
	 * @return List&lt;ParameterInfoStruct&gt; the names and writability of the
	 *         nodes found
	 * @throws AutoconfigManagerException
	 *             if the query fails, a descriptive exception would be thrown
	 */
	@Override
	public List<ParameterInfoStruct> getParameterNames(String parameterName,
			boolean nextLevel) throws AutoconfigManagerException {
		List<ParameterInfoStruct> paraInfos = new ArrayList<ParameterInfoStruct>();
		// An empty or null name gives an empty list and no error, unlike an unmatched name, which
		// gives 9005 below.
		if (parameterName == null || parameterName.length() == 0) {
			return paraInfos;
		}

		// A name without a trailing dot is rejected only when nextLevel is asked for; otherwise it
		// is an exact lookup.
		if (!parameterName.endsWith(".")) {
            if(nextLevel)
                  throw new AutoconfigManagerException(AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }
		List<Node> nodes = query(parameterName, nextLevel);

		for (Node node : nodes) {
			ParameterInfoStruct paraInfo = new ParameterInfoStruct();
			paraInfo.setName(node.getName());
			paraInfo.setWritable(node.isWritable());
			paraInfos.add(paraInfo);
		}
		
		// An empty result is reported as an unknown name rather than as an empty list.
		if(paraInfos.size()==0){
			 throw new AutoconfigManagerException(AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		return paraInfos;
	}

	@Override
	public ParameterNode getParameterNode(String parameterName)
			throws AutoconfigManagerException {

		// Exact match by linear scan; an unknown name or an object path gives null, not an
		// exception.
		ParameterNode para = null;
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			if (key.equals(parameterName)) {
				Node node = pathNodeMapping.get(key);
				if (node instanceof ParameterNode) {
					para = (ParameterNode) node;
					break;
				}
			}
		}
		return para;
	}

	@Override
	public List<ParameterAttributeStruct> getParameterAttributes(
			String parameterPath) {
		// Null becomes "", which the next test does not catch, so a null path queries "" and lists
		// every cached parameter; an explicit "" is narrowed to the top-level path.
		String queryPath = parameterPath == null ? "" : parameterPath;
		if ("".equals(parameterPath))
			queryPath = getTop();
		
		List<Node> nodes = query(queryPath, false);
		
		List<ParameterAttributeStruct> attrs = new ArrayList<ParameterAttributeStruct>();
		for (Node node : nodes) {
			// Object nodes are skipped; each attribute carries a new empty access list and the
			// node's activeNotify as its notification.
			if (node instanceof ParameterNode) {
				ParameterNode para = (ParameterNode) node;
				ParameterAttributeStruct attr = new ParameterAttributeStruct();
				attr.setAccessList(new ArrayList<String>());
				attr.setName(para.getName());
				attr.setNotification(para.getActiveNotify());
				attrs.add(attr);
			}
		}
		return attrs;
	}

	/**
	 * get top level structure
	 * 
	 * @return 1-tier path
	 */
	private String getTop() {
		// Gives the first segment, with its dot, of the last key the iteration visits; with all
		// keys under one root, e.g. Device., that root, and "" for an empty cache.
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		String top = "";
		while (ite.hasNext()) {
			String key = ite.next();
			int dotIndex = key.indexOf(".");
			if (dotIndex != -1) {
				top = key.substring(0, (dotIndex + 1));
			}
		}
		return top;
	}

	public List<ParameterAttributeStruct> getParameterAttributes(
			String[] parameterPaths) {
		List<ParameterAttributeStruct> attrs = new ArrayList<ParameterAttributeStruct>();
		// Results are concatenated in request order; a path given twice appears twice.
		for (String parameterPath : parameterPaths) {
			List<ParameterAttributeStruct> attrPart = getParameterAttributes(parameterPath);
			attrs = append2List(attrPart, attrs);
		}
		return attrs;
	}

	private List<ParameterAttributeStruct> append2List(
			List<ParameterAttributeStruct> attrPart,
			List<ParameterAttributeStruct> attrs) {
		// Adds into attrs and returns that same list.
		for (ParameterAttributeStruct attr : attrPart) {
			attrs.add(attr);
		}
		return attrs;
	}

	private List<ParameterNode> getParameterValues(String parameterNames)
			throws AutoconfigManagerException {
		String path = parameterNames;
		// "" means the whole tree below the top-level path; a null name throws in query.
		if ("".equals(path)) {
			path = getTop();
		}

		// Only a name that matches nothing gives 9005; a path that matches only objects yields an
		// empty list without error.
		List<Node> nodes = query(path, false);
		if (nodes.size() == 0) {
			throw new AutoconfigManagerException(
					AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
		}

		List<ParameterNode> params = new ArrayList<ParameterNode>();
		for (Node node : nodes) {
			// Only ModifiableParameterNode values are returned.
			if (node instanceof ModifiableParameterNode) {
				ModifiableParameterNode para = (ModifiableParameterNode) node;
				// A hidden value is answered as "" in a copy, so the cached node keeps its value.
				if (para.isHidden()) {
					ModifiableParameterNode blank = new ModifiableParameterNode();
					blank.setName(para.getName());
					blank.setDatatype(para.getSyntax());
					blank.setValue("");
					para = blank;
				}
				params.add(para);
			}
		}
		return params;
	}

	/**
	 * Gets the values of a list of parameters
	 * 
	 * @param parameterNames
	 *            the names of the parameters to retrieve, it may contain a full
	 *            path name at the parameter level for example:
	 *            Device.DeviceInfo.SpecVersion. It may also contain a partial
	 *            path at the object level for example: Device.DeviceInfo. in
	 *            which case all parameters will be returned for that object
	 * @return List&lt;ParameterNode&gt; the parameter nodes that contain the
	 *         value of the parameters requested
	 * @throws AutoconfigManagerException
	 *             if the query fails, a descriptive exception would be thrown
	 */
	@Override
	public List<ParameterNode> getParameterValues(String[] parameterNames)
			throws AutoconfigManagerException {
		List<ParameterNode> attrs = new ArrayList<ParameterNode>();
		for (String parameterName : parameterNames) {
			// The first unknown name aborts the whole call with 9005, even if earlier names
			// matched.
			List<ParameterNode> attrPart = getParameterValues(parameterName);
			for (ParameterNode para : attrPart) {
				attrs.add(para);
			}
		}
		return attrs;
	}

	/**
	 * Sets parameter values without sending an inform
	 * 
	 * @param name
	 *            a map of parameter names to values
	 * @return the changed parameters with active notification
	 * @throws AutoconfigManagerException
	 *             if the values cannot be set
	 */
	@Override
	public List<ParameterNode> setParameterValues(Map<String, String> name)
			throws AutoconfigManagerException {

		// Remote writes pass false, so no inform is sent here.
		return setParameterValues(name,false);
	}

	@Override
	public List<ParameterNode> setLocalParameterValues(Map<String, String> name)
			throws AutoconfigManagerException {

		// Local writes use the same update path but pass true, so changed parameters with active
		// notification are reported to the ACS.
		return setParameterValues(name,true);
	}

	/**
	 * Sets parameter values and, if requested, sends a value change inform
	 * for the changed parameters with active notification
	 * 
	 * @param name
	 *            a map of parameter names to values
	 * @param isNotify
	 *            whether to inform the ACS
	 * @throws AutoconfigManagerException
	 *             if the values cannot be set
	 */
	private List<ParameterNode> setParameterValues(Map<String, String> name, boolean isNotify) throws AutoconfigManagerException {
		try {
			List<ParameterNode> notify = updateParameterValue(name);
			logger.debug("setParameterValue:"+notify.size());
			// An inform is sent only when notification was requested and at least one changed
			// parameter has activeNotify 2; the values are already stored before the call.
			if (isNotify&&notify.size() > 0){
				EventStruct event = new EventStruct();
				event.setCommandKey("");
				event.setEventCode("4 VALUE CHANGE");
				// The event uses code "4 VALUE CHANGE" with an empty command key and carries the
				// changed nodes.
				mContext.getAcsAgent().callAcsInform(event, notify, 0, null,true);
			}
			return notify;
		} catch (AutoconfigManagerException e) {
			// Update errors reach the caller unchanged.
			throw e;
		}
	}

	@Override
	public void setParameterAttributes(
			List<SetParameterAttributesStruct> paramemterAttributes)
			throws AutoconfigManagerException {
		for (SetParameterAttributesStruct attr : paramemterAttributes) {
			Map<String, String> items = new HashMap<String, String>();
			attr.getAccessList();
			attr.getNotification();
			// Only a notification change adds an attribute; with none, updateParameterAttr still
			// checks the name but queues no write.
			if (attr.isNotificationChange()) {
				items.put("activeNotify",
						Integer.toString(attr.getNotification()));
			}
			try {
				// Structs are handled in order and the first failure stops the loop; earlier
				// structs stay written.
				updateParameterAttr(attr.getName(), items);
			} catch (AutoconfigManagerException e) {
				logger.error(e.getMessage());
				throw e;
			}
		}
	}

	@Override
	public List<Node> deleteObject(String objectName, String parameterKey)
			throws AutoconfigManagerException {
		List<Node> delNodes = null;
		try {
			// The parameter key is written only after the delete succeeded.
			delNodes = delete(objectName);
			// The boolean result is ignored, so a failed key update is only logged and the delete
			// still stands.
			updateParameterKey(parameterKey);
		} catch (AutoconfigManagerException e) {
			throw e;
		}
		return delNodes;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	@Override
	public ManagementServer getManagementServer() {
		return mManageMentServer;
	}

	@Override
	public GatewayInfo getGatewayInfo() {
		// This and the next three accessors return null, so callers get no object for these
		// sections.
		return null;
	}

	@Override
	public Config getConfig() {
		return null;
	}

	@Override
	public UserInterface getUserInterface() {
		return null;
	}

	@Override
	public LAN getLAN() {
		return null;
	}

	@Override
	public ObjectNode getObject(String parameterName) {
		// Exact-name scan; a parameter path or an unknown path gives null.
		ObjectNode obj = null;
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			if (key.equals(parameterName)) {
				Node node = pathNodeMapping.get(key);
				if (node instanceof ObjectNode) {
					obj = (ObjectNode) node;
					break;
				}
			}
		}
		return obj;
	}

	@Override
	public Node getNode(String path) {
		// Exact-name scan that returns an object or a parameter, or null if absent.
		Node node = null;
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			if (key.equals(path)) {
				node = pathNodeMapping.get(key);
				break;
			}
		}
		return node;
	}

	@Override
	public List<ParameterNode> getForceInformParameter() {
		// Returns the field itself, filled during readTree; changes by a caller change the
		// component's list.
		return mForceInformParameters;
	}

	@Override
	public int addObject(String objectName) throws AutoconfigManagerException {
		int instanceNumber = 0;
		try {
			// Delegates to add and rethrows its error unchanged.
			instanceNumber = add(objectName);
		} catch (AutoconfigManagerException e) {
			throw e;
		}
		return instanceNumber;
	}

	@Override
	public boolean updateParameterKey(String parameterKey) {
		boolean isSuccess = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAMETER_NAME_PARAMETERKEY, parameterKey);
		try {
			// Goes through the same validation as other value writes; a missing key parameter
			// (9005) or a rejected value (9007) gives false instead of an exception.
			updateParameterValue(params);
			isSuccess = true;
		} catch (AutoconfigManagerException e) {
			logger.error(e.getMessage());
		}
		return isSuccess;
	}

	@Override
	public List<ParameterNode> queryForcedInformNodes()
			throws AutoconfigManagerException {
		List<ParameterNode> params = new ArrayList<ParameterNode>();
		// Scans the whole cache on each call, so it also finds forced-inform parameters added by
		// add, which mForceInformParameters does not hold.
		Iterator<String> ite = pathNodeMapping.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			Node node = pathNodeMapping.get(key);
			if (node instanceof ParameterNode) {
				ParameterNode para = (ParameterNode) node;
				if (para.isForcedInform()) {
					params.add(para);
				}
			}
		}
		return params;
	}
}
