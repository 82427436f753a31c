package io.milvus.grpc;

/**
 * Protobuf enum {@code milvus.proto.common.MsgType}
 */
public enum MsgType
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <pre>
   * Definition Requests: Collection
   * </pre>
   *
   * <code>Undefined = 0;</code>
   */
  Undefined(0),
  /**
   * <code>CreateCollection = 100;</code>
   */
  CreateCollection(100),
  /**
   * <code>DropCollection = 101;</code>
   */
  DropCollection(101),
  /**
   * <code>HasCollection = 102;</code>
   */
  HasCollection(102),
  /**
   * <code>DescribeCollection = 103;</code>
   */
  DescribeCollection(103),
  /**
   * <code>ShowCollections = 104;</code>
   */
  ShowCollections(104),
  /**
   * <code>GetSystemConfigs = 105;</code>
   */
  GetSystemConfigs(105),
  /**
   * <code>LoadCollection = 106;</code>
   */
  LoadCollection(106),
  /**
   * <code>ReleaseCollection = 107;</code>
   */
  ReleaseCollection(107),
  /**
   * <code>CreateAlias = 108;</code>
   */
  CreateAlias(108),
  /**
   * <code>DropAlias = 109;</code>
   */
  DropAlias(109),
  /**
   * <code>AlterAlias = 110;</code>
   */
  AlterAlias(110),
  /**
   * <code>AlterCollection = 111;</code>
   */
  AlterCollection(111),
  /**
   * <code>RenameCollection = 112;</code>
   */
  RenameCollection(112),
  /**
   * <code>DescribeAlias = 113;</code>
   */
  DescribeAlias(113),
  /**
   * <code>ListAliases = 114;</code>
   */
  ListAliases(114),
  /**
   * <code>AlterCollectionField = 115;</code>
   */
  AlterCollectionField(115),
  /**
   * <code>AddCollectionFunction = 116;</code>
   */
  AddCollectionFunction(116),
  /**
   * <code>AlterCollectionFunction = 117;</code>
   */
  AlterCollectionFunction(117),
  /**
   * <code>DropCollectionFunction = 118;</code>
   */
  DropCollectionFunction(118),
  /**
   * <code>TruncateCollection = 119;</code>
   */
  TruncateCollection(119),
  /**
   * <pre>
   * Definition Requests: partition
   * </pre>
   *
   * <code>CreatePartition = 200;</code>
   */
  CreatePartition(200),
  /**
   * <code>DropPartition = 201;</code>
   */
  DropPartition(201),
  /**
   * <code>HasPartition = 202;</code>
   */
  HasPartition(202),
  /**
   * <code>DescribePartition = 203;</code>
   */
  DescribePartition(203),
  /**
   * <code>ShowPartitions = 204;</code>
   */
  ShowPartitions(204),
  /**
   * <code>LoadPartitions = 205;</code>
   */
  LoadPartitions(205),
  /**
   * <code>ReleasePartitions = 206;</code>
   */
  ReleasePartitions(206),
  /**
   * <pre>
   * Segment
   * </pre>
   *
   * <code>ShowSegments = 250;</code>
   */
  ShowSegments(250),
  /**
   * <code>DescribeSegment = 251;</code>
   */
  DescribeSegment(251),
  /**
   * <code>LoadSegments = 252;</code>
   */
  LoadSegments(252),
  /**
   * <code>ReleaseSegments = 253;</code>
   */
  ReleaseSegments(253),
  /**
   * <code>HandoffSegments = 254;</code>
   */
  HandoffSegments(254),
  /**
   * <code>LoadBalanceSegments = 255;</code>
   */
  LoadBalanceSegments(255),
  /**
   * <code>DescribeSegments = 256;</code>
   */
  DescribeSegments(256),
  /**
   * <code>FederListIndexedSegment = 257;</code>
   */
  FederListIndexedSegment(257),
  /**
   * <code>FederDescribeSegmentIndexData = 258;</code>
   */
  FederDescribeSegmentIndexData(258),
  /**
   * <pre>
   * Definition Requests: index
   * </pre>
   *
   * <code>CreateIndex = 300;</code>
   */
  CreateIndex(300),
  /**
   * <code>DescribeIndex = 301;</code>
   */
  DescribeIndex(301),
  /**
   * <code>DropIndex = 302;</code>
   */
  DropIndex(302),
  /**
   * <code>GetIndexStatistics = 303;</code>
   */
  GetIndexStatistics(303),
  /**
   * <code>AlterIndex = 304;</code>
   */
  AlterIndex(304),
  /**
   * <pre>
   * Manipulation Requests
   * </pre>
   *
   * <code>Insert = 400;</code>
   */
  Insert(400),
  /**
   * <code>Delete = 401;</code>
   */
  Delete(401),
  /**
   * <code>Flush = 402;</code>
   */
  Flush(402),
  /**
   * <code>ResendSegmentStats = 403;</code>
   */
  ResendSegmentStats(403),
  /**
   * <code>Upsert = 404;</code>
   */
  Upsert(404),
  /**
   * <code>ManualFlush = 405;</code>
   */
  ManualFlush(405),
  /**
   * <code>FlushSegment = 406;</code>
   */
  FlushSegment(406),
  /**
   * <code>CreateSegment = 407;</code>
   */
  CreateSegment(407),
  /**
   * <code>Import = 408;</code>
   */
  Import(408),
  /**
   * <code>FlushAll = 409;</code>
   */
  FlushAll(409),
  /**
   * <pre>
   * Query
   * </pre>
   *
   * <code>Search = 500;</code>
   */
  Search(500),
  /**
   * <code>SearchResult = 501;</code>
   */
  SearchResult(501),
  /**
   * <code>GetIndexState = 502;</code>
   */
  GetIndexState(502),
  /**
   * <code>GetIndexBuildProgress = 503;</code>
   */
  GetIndexBuildProgress(503),
  /**
   * <code>GetCollectionStatistics = 504;</code>
   */
  GetCollectionStatistics(504),
  /**
   * <code>GetPartitionStatistics = 505;</code>
   */
  GetPartitionStatistics(505),
  /**
   * <code>Retrieve = 506;</code>
   */
  Retrieve(506),
  /**
   * <code>RetrieveResult = 507;</code>
   */
  RetrieveResult(507),
  /**
   * <code>WatchDmChannels = 508;</code>
   */
  WatchDmChannels(508),
  /**
   * <code>RemoveDmChannels = 509;</code>
   */
  RemoveDmChannels(509),
  /**
   * <code>WatchQueryChannels = 510;</code>
   */
  WatchQueryChannels(510),
  /**
   * <code>RemoveQueryChannels = 511;</code>
   */
  RemoveQueryChannels(511),
  /**
   * <code>SealedSegmentsChangeInfo = 512;</code>
   */
  SealedSegmentsChangeInfo(512),
  /**
   * <code>WatchDeltaChannels = 513;</code>
   */
  WatchDeltaChannels(513),
  /**
   * <code>GetShardLeaders = 514;</code>
   */
  GetShardLeaders(514),
  /**
   * <code>GetReplicas = 515;</code>
   */
  GetReplicas(515),
  /**
   * <code>UnsubDmChannel = 516;</code>
   */
  UnsubDmChannel(516),
  /**
   * <code>GetDistribution = 517;</code>
   */
  GetDistribution(517),
  /**
   * <code>SyncDistribution = 518;</code>
   */
  SyncDistribution(518),
  /**
   * <code>RunAnalyzer = 519;</code>
   */
  RunAnalyzer(519),
  /**
   * <pre>
   * Request for proxy
   * </pre>
   *
   * <code>SegmentInfo = 600;</code>
   */
  SegmentInfo(600),
  /**
   * <code>SystemInfo = 601;</code>
   */
  SystemInfo(601),
  /**
   * <code>GetRecoveryInfo = 602;</code>
   */
  GetRecoveryInfo(602),
  /**
   * <code>GetSegmentState = 603;</code>
   */
  GetSegmentState(603),
  /**
   * <pre>
   * 1xxx
   * Request for internal system
   * </pre>
   *
   * <code>TimeTick = 1200;</code>
   */
  TimeTick(1200),
  /**
   * <code>QueryNodeStats = 1201;</code>
   */
  QueryNodeStats(1201),
  /**
   * <code>LoadIndex = 1202;</code>
   */
  LoadIndex(1202),
  /**
   * <code>RequestID = 1203;</code>
   */
  RequestID(1203),
  /**
   * <code>RequestTSO = 1204;</code>
   */
  RequestTSO(1204),
  /**
   * <code>AllocateSegment = 1205;</code>
   */
  AllocateSegment(1205),
  /**
   * <code>SegmentStatistics = 1206;</code>
   */
  SegmentStatistics(1206),
  /**
   * <code>SegmentFlushDone = 1207;</code>
   */
  SegmentFlushDone(1207),
  /**
   * <code>DataNodeTt = 1208;</code>
   */
  DataNodeTt(1208),
  /**
   * <code>Connect = 1209;</code>
   */
  Connect(1209),
  /**
   * <code>ListClientInfos = 1210;</code>
   */
  ListClientInfos(1210),
  /**
   * <code>AllocTimestamp = 1211;</code>
   */
  AllocTimestamp(1211),
  /**
   * <code>Replicate = 1212 [deprecated = true];</code>
   */
  @java.lang.Deprecated Replicate(1212),
  /**
   * <code>CreateCredential = 1500;</code>
   */
  CreateCredential(1500),
  /**
   * <code>GetCredential = 1501;</code>
   */
  GetCredential(1501),
  /**
   * <code>DeleteCredential = 1502;</code>
   */
  DeleteCredential(1502),
  /**
   * <code>UpdateCredential = 1503;</code>
   */
  UpdateCredential(1503),
  /**
   * <code>ListCredUsernames = 1504;</code>
   */
  ListCredUsernames(1504),
  /**
   * <code>CreateRole = 1600;</code>
   */
  CreateRole(1600),
  /**
   * <code>DropRole = 1601;</code>
   */
  DropRole(1601),
  /**
   * <code>OperateUserRole = 1602;</code>
   */
  OperateUserRole(1602),
  /**
   * <code>SelectRole = 1603;</code>
   */
  SelectRole(1603),
  /**
   * <code>SelectUser = 1604;</code>
   */
  SelectUser(1604),
  /**
   * <code>SelectResource = 1605;</code>
   */
  SelectResource(1605),
  /**
   * <code>OperatePrivilege = 1606;</code>
   */
  OperatePrivilege(1606),
  /**
   * <code>SelectGrant = 1607;</code>
   */
  SelectGrant(1607),
  /**
   * <code>RefreshPolicyInfoCache = 1608;</code>
   */
  RefreshPolicyInfoCache(1608),
  /**
   * <code>ListPolicy = 1609;</code>
   */
  ListPolicy(1609),
  /**
   * <code>CreatePrivilegeGroup = 1610;</code>
   */
  CreatePrivilegeGroup(1610),
  /**
   * <code>DropPrivilegeGroup = 1611;</code>
   */
  DropPrivilegeGroup(1611),
  /**
   * <code>ListPrivilegeGroups = 1612;</code>
   */
  ListPrivilegeGroups(1612),
  /**
   * <code>OperatePrivilegeGroup = 1613;</code>
   */
  OperatePrivilegeGroup(1613),
  /**
   * <code>OperatePrivilegeV2 = 1614;</code>
   */
  OperatePrivilegeV2(1614),
  /**
   * <code>CreateResourceGroup = 1700;</code>
   */
  CreateResourceGroup(1700),
  /**
   * <code>DropResourceGroup = 1701;</code>
   */
  DropResourceGroup(1701),
  /**
   * <code>ListResourceGroups = 1702;</code>
   */
  ListResourceGroups(1702),
  /**
   * <code>DescribeResourceGroup = 1703;</code>
   */
  DescribeResourceGroup(1703),
  /**
   * <code>TransferNode = 1704;</code>
   */
  TransferNode(1704),
  /**
   * <code>TransferReplica = 1705;</code>
   */
  TransferReplica(1705),
  /**
   * <code>UpdateResourceGroups = 1706;</code>
   */
  UpdateResourceGroups(1706),
  /**
   * <code>CreateDatabase = 1801;</code>
   */
  CreateDatabase(1801),
  /**
   * <code>DropDatabase = 1802;</code>
   */
  DropDatabase(1802),
  /**
   * <code>ListDatabases = 1803;</code>
   */
  ListDatabases(1803),
  /**
   * <code>AlterDatabase = 1804;</code>
   */
  AlterDatabase(1804),
  /**
   * <code>DescribeDatabase = 1805;</code>
   */
  DescribeDatabase(1805),
  /**
   * <code>AddCollectionField = 1900;</code>
   */
  AddCollectionField(1900),
  /**
   * <pre>
   * Alter the global WAL configuration of the cluster
   * </pre>
   *
   * <code>AlterWAL = 2000;</code>
   */
  AlterWAL(2000),
  /**
   * <pre>
   * Snapshot operations
   * </pre>
   *
   * <code>CreateSnapshot = 2100;</code>
   */
  CreateSnapshot(2100),
  /**
   * <code>DropSnapshot = 2101;</code>
   */
  DropSnapshot(2101),
  /**
   * <code>ListSnapshots = 2102;</code>
   */
  ListSnapshots(2102),
  /**
   * <code>DescribeSnapshot = 2103;</code>
   */
  DescribeSnapshot(2103),
  /**
   * <code>RestoreSnapshot = 2104;</code>
   */
  RestoreSnapshot(2104),
  /**
   * <code>GetRestoreSnapshotState = 2105;</code>
   */
  GetRestoreSnapshotState(2105),
  /**
   * <code>ListRestoreSnapshotJobs = 2106;</code>
   */
  ListRestoreSnapshotJobs(2106),
  /**
   * <code>PinSnapshotData = 2107;</code>
   */
  PinSnapshotData(2107),
  /**
   * <code>UnpinSnapshotData = 2108;</code>
   */
  UnpinSnapshotData(2108),
  /**
   * <code>AlterCollectionSchema = 2200;</code>
   */
  AlterCollectionSchema(2200),
  /**
   * <pre>
   * Refresh external collection
   * </pre>
   *
   * <code>RefreshExternalCollection = 2300;</code>
   */
  RefreshExternalCollection(2300),
  /**
   * <code>GetRefreshExternalCollectionProgress = 2301;</code>
   */
  GetRefreshExternalCollectionProgress(2301),
  /**
   * <code>ListRefreshExternalCollectionJobs = 2302;</code>
   */
  ListRefreshExternalCollectionJobs(2302),
  /**
   * UNRECOGNIZED stands for any number this enum does not declare. Its -1 is never a wire value:
   * getNumber throws for it, and forNumber(-1) returns null rather than this constant. It must
   * stay last so the ordinals of the declared constants keep matching their descriptor indices
   * (see getValueDescriptor).
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <pre>
   * Definition Requests: Collection
   * </pre>
   *
   * <code>Undefined = 0;</code>
   */
  public static final int Undefined_VALUE = 0;
  /**
   * <code>CreateCollection = 100;</code>
   */
  public static final int CreateCollection_VALUE = 100;
  /**
   * <code>DropCollection = 101;</code>
   */
  public static final int DropCollection_VALUE = 101;
  /**
   * <code>HasCollection = 102;</code>
   */
  public static final int HasCollection_VALUE = 102;
  /**
   * <code>DescribeCollection = 103;</code>
   */
  public static final int DescribeCollection_VALUE = 103;
  /**
   * <code>ShowCollections = 104;</code>
   */
  public static final int ShowCollections_VALUE = 104;
  /**
   * <code>GetSystemConfigs = 105;</code>
   */
  public static final int GetSystemConfigs_VALUE = 105;
  /**
   * <code>LoadCollection = 106;</code>
   */
  public static final int LoadCollection_VALUE = 106;
  /**
   * <code>ReleaseCollection = 107;</code>
   */
  public static final int ReleaseCollection_VALUE = 107;
  /**
   * <code>CreateAlias = 108;</code>
   */
  public static final int CreateAlias_VALUE = 108;
  /**
   * <code>DropAlias = 109;</code>
   */
  public static final int DropAlias_VALUE = 109;
  /**
   * <code>AlterAlias = 110;</code>
   */
  public static final int AlterAlias_VALUE = 110;
  /**
   * <code>AlterCollection = 111;</code>
   */
  public static final int AlterCollection_VALUE = 111;
  /**
   * <code>RenameCollection = 112;</code>
   */
  public static final int RenameCollection_VALUE = 112;
  /**
   * <code>DescribeAlias = 113;</code>
   */
  public static final int DescribeAlias_VALUE = 113;
  /**
   * <code>ListAliases = 114;</code>
   */
  public static final int ListAliases_VALUE = 114;
  /**
   * <code>AlterCollectionField = 115;</code>
   */
  public static final int AlterCollectionField_VALUE = 115;
  /**
   * <code>AddCollectionFunction = 116;</code>
   */
  public static final int AddCollectionFunction_VALUE = 116;
  /**
   * <code>AlterCollectionFunction = 117;</code>
   */
  public static final int AlterCollectionFunction_VALUE = 117;
  /**
   * <code>DropCollectionFunction = 118;</code>
   */
  public static final int DropCollectionFunction_VALUE = 118;
  /**
   * <code>TruncateCollection = 119;</code>
   */
  public static final int TruncateCollection_VALUE = 119;
  /**
   * <pre>
   * Definition Requests: partition
   * </pre>
   *
   * <code>CreatePartition = 200;</code>
   */
  public static final int CreatePartition_VALUE = 200;
  /**
   * <code>DropPartition = 201;</code>
   */
  public static final int DropPartition_VALUE = 201;
  /**
   * <code>HasPartition = 202;</code>
   */
  public static final int HasPartition_VALUE = 202;
  /**
   * <code>DescribePartition = 203;</code>
   */
  public static final int DescribePartition_VALUE = 203;
  /**
   * <code>ShowPartitions = 204;</code>
   */
  public static final int ShowPartitions_VALUE = 204;
  /**
   * <code>LoadPartitions = 205;</code>
   */
  public static final int LoadPartitions_VALUE = 205;
  /**
   * <code>ReleasePartitions = 206;</code>
   */
  public static final int ReleasePartitions_VALUE = 206;
  /**
   * <pre>
   * Segment
   * </pre>
   *
   * <code>ShowSegments = 250;</code>
   */
  public static final int ShowSegments_VALUE = 250;
  /**
   * <code>DescribeSegment = 251;</code>
   */
  public static final int DescribeSegment_VALUE = 251;
  /**
   * <code>LoadSegments = 252;</code>
   */
  public static final int LoadSegments_VALUE = 252;
  /**
   * <code>ReleaseSegments = 253;</code>
   */
  public static final int ReleaseSegments_VALUE = 253;
  /**
   * <code>HandoffSegments = 254;</code>
   */
  public static final int HandoffSegments_VALUE = 254;
  /**
   * <code>LoadBalanceSegments = 255;</code>
   */
  public static final int LoadBalanceSegments_VALUE = 255;
  /**
   * <code>DescribeSegments = 256;</code>
   */
  public static final int DescribeSegments_VALUE = 256;
  /**
   * <code>FederListIndexedSegment = 257;</code>
   */
  public static final int FederListIndexedSegment_VALUE = 257;
  /**
   * <code>FederDescribeSegmentIndexData = 258;</code>
   */
  public static final int FederDescribeSegmentIndexData_VALUE = 258;
  /**
   * <pre>
   * Definition Requests: index
   * </pre>
   *
   * <code>CreateIndex = 300;</code>
   */
  public static final int CreateIndex_VALUE = 300;
  /**
   * <code>DescribeIndex = 301;</code>
   */
  public static final int DescribeIndex_VALUE = 301;
  /**
   * <code>DropIndex = 302;</code>
   */
  public static final int DropIndex_VALUE = 302;
  /**
   * <code>GetIndexStatistics = 303;</code>
   */
  public static final int GetIndexStatistics_VALUE = 303;
  /**
   * <code>AlterIndex = 304;</code>
   */
  public static final int AlterIndex_VALUE = 304;
  /**
   * <pre>
   * Manipulation Requests
   * </pre>
   *
   * <code>Insert = 400;</code>
   */
  public static final int Insert_VALUE = 400;
  /**
   * <code>Delete = 401;</code>
   */
  public static final int Delete_VALUE = 401;
  /**
   * <code>Flush = 402;</code>
   */
  public static final int Flush_VALUE = 402;
  /**
   * <code>ResendSegmentStats = 403;</code>
   */
  public static final int ResendSegmentStats_VALUE = 403;
  /**
   * <code>Upsert = 404;</code>
   */
  public static final int Upsert_VALUE = 404;
  /**
   * <code>ManualFlush = 405;</code>
   */
  public static final int ManualFlush_VALUE = 405;
  /**
   * <code>FlushSegment = 406;</code>
   */
  public static final int FlushSegment_VALUE = 406;
  /**
   * <code>CreateSegment = 407;</code>
   */
  public static final int CreateSegment_VALUE = 407;
  /**
   * <code>Import = 408;</code>
   */
  public static final int Import_VALUE = 408;
  /**
   * <code>FlushAll = 409;</code>
   */
  public static final int FlushAll_VALUE = 409;
  /**
   * <pre>
   * Query
   * </pre>
   *
   * <code>Search = 500;</code>
   */
  public static final int Search_VALUE = 500;
  /**
   * <code>SearchResult = 501;</code>
   */
  public static final int SearchResult_VALUE = 501;
  /**
   * <code>GetIndexState = 502;</code>
   */
  public static final int GetIndexState_VALUE = 502;
  /**
   * <code>GetIndexBuildProgress = 503;</code>
   */
  public static final int GetIndexBuildProgress_VALUE = 503;
  /**
   * <code>GetCollectionStatistics = 504;</code>
   */
  public static final int GetCollectionStatistics_VALUE = 504;
  /**
   * <code>GetPartitionStatistics = 505;</code>
   */
  public static final int GetPartitionStatistics_VALUE = 505;
  /**
   * <code>Retrieve = 506;</code>
   */
  public static final int Retrieve_VALUE = 506;
  /**
   * <code>RetrieveResult = 507;</code>
   */
  public static final int RetrieveResult_VALUE = 507;
  /**
   * <code>WatchDmChannels = 508;</code>
   */
  public static final int WatchDmChannels_VALUE = 508;
  /**
   * <code>RemoveDmChannels = 509;</code>
   */
  public static final int RemoveDmChannels_VALUE = 509;
  /**
   * <code>WatchQueryChannels = 510;</code>
   */
  public static final int WatchQueryChannels_VALUE = 510;
  /**
   * <code>RemoveQueryChannels = 511;</code>
   */
  public static final int RemoveQueryChannels_VALUE = 511;
  /**
   * <code>SealedSegmentsChangeInfo = 512;</code>
   */
  public static final int SealedSegmentsChangeInfo_VALUE = 512;
  /**
   * <code>WatchDeltaChannels = 513;</code>
   */
  public static final int WatchDeltaChannels_VALUE = 513;
  /**
   * <code>GetShardLeaders = 514;</code>
   */
  public static final int GetShardLeaders_VALUE = 514;
  /**
   * <code>GetReplicas = 515;</code>
   */
  public static final int GetReplicas_VALUE = 515;
  /**
   * <code>UnsubDmChannel = 516;</code>
   */
  public static final int UnsubDmChannel_VALUE = 516;
  /**
   * <code>GetDistribution = 517;</code>
   */
  public static final int GetDistribution_VALUE = 517;
  /**
   * <code>SyncDistribution = 518;</code>
   */
  public static final int SyncDistribution_VALUE = 518;
  /**
   * <code>RunAnalyzer = 519;</code>
   */
  public static final int RunAnalyzer_VALUE = 519;
  /**
   * <pre>
   * Request for proxy
   * </pre>
   *
   * <code>SegmentInfo = 600;</code>
   */
  public static final int SegmentInfo_VALUE = 600;
  /**
   * <code>SystemInfo = 601;</code>
   */
  public static final int SystemInfo_VALUE = 601;
  /**
   * <code>GetRecoveryInfo = 602;</code>
   */
  public static final int GetRecoveryInfo_VALUE = 602;
  /**
   * <code>GetSegmentState = 603;</code>
   */
  public static final int GetSegmentState_VALUE = 603;
  /**
   * <pre>
   * 1xxx
   * Request for internal system
   * </pre>
   *
   * <code>TimeTick = 1200;</code>
   */
  public static final int TimeTick_VALUE = 1200;
  /**
   * <code>QueryNodeStats = 1201;</code>
   */
  public static final int QueryNodeStats_VALUE = 1201;
  /**
   * <code>LoadIndex = 1202;</code>
   */
  public static final int LoadIndex_VALUE = 1202;
  /**
   * <code>RequestID = 1203;</code>
   */
  public static final int RequestID_VALUE = 1203;
  /**
   * <code>RequestTSO = 1204;</code>
   */
  public static final int RequestTSO_VALUE = 1204;
  /**
   * <code>AllocateSegment = 1205;</code>
   */
  public static final int AllocateSegment_VALUE = 1205;
  /**
   * <code>SegmentStatistics = 1206;</code>
   */
  public static final int SegmentStatistics_VALUE = 1206;
  /**
   * <code>SegmentFlushDone = 1207;</code>
   */
  public static final int SegmentFlushDone_VALUE = 1207;
  /**
   * <code>DataNodeTt = 1208;</code>
   */
  public static final int DataNodeTt_VALUE = 1208;
  /**
   * <code>Connect = 1209;</code>
   */
  public static final int Connect_VALUE = 1209;
  /**
   * <code>ListClientInfos = 1210;</code>
   */
  public static final int ListClientInfos_VALUE = 1210;
  /**
   * <code>AllocTimestamp = 1211;</code>
   */
  public static final int AllocTimestamp_VALUE = 1211;
  /**
   * <code>Replicate = 1212 [deprecated = true];</code>
   */
  @java.lang.Deprecated public static final int Replicate_VALUE = 1212;
  /**
   * <code>CreateCredential = 1500;</code>
   */
  public static final int CreateCredential_VALUE = 1500;
  /**
   * <code>GetCredential = 1501;</code>
   */
  public static final int GetCredential_VALUE = 1501;
  /**
   * <code>DeleteCredential = 1502;</code>
   */
  public static final int DeleteCredential_VALUE = 1502;
  /**
   * <code>UpdateCredential = 1503;</code>
   */
  public static final int UpdateCredential_VALUE = 1503;
  /**
   * <code>ListCredUsernames = 1504;</code>
   */
  public static final int ListCredUsernames_VALUE = 1504;
  /**
   * <code>CreateRole = 1600;</code>
   */
  public static final int CreateRole_VALUE = 1600;
  /**
   * <code>DropRole = 1601;</code>
   */
  public static final int DropRole_VALUE = 1601;
  /**
   * <code>OperateUserRole = 1602;</code>
   */
  public static final int OperateUserRole_VALUE = 1602;
  /**
   * <code>SelectRole = 1603;</code>
   */
  public static final int SelectRole_VALUE = 1603;
  /**
   * <code>SelectUser = 1604;</code>
   */
  public static final int SelectUser_VALUE = 1604;
  /**
   * <code>SelectResource = 1605;</code>
   */
  public static final int SelectResource_VALUE = 1605;
  /**
   * <code>OperatePrivilege = 1606;</code>
   */
  public static final int OperatePrivilege_VALUE = 1606;
  /**
   * <code>SelectGrant = 1607;</code>
   */
  public static final int SelectGrant_VALUE = 1607;
  /**
   * <code>RefreshPolicyInfoCache = 1608;</code>
   */
  public static final int RefreshPolicyInfoCache_VALUE = 1608;
  /**
   * <code>ListPolicy = 1609;</code>
   */
  public static final int ListPolicy_VALUE = 1609;
  /**
   * <code>CreatePrivilegeGroup = 1610;</code>
   */
  public static final int CreatePrivilegeGroup_VALUE = 1610;
  /**
   * <code>DropPrivilegeGroup = 1611;</code>
   */
  public static final int DropPrivilegeGroup_VALUE = 1611;
  /**
   * <code>ListPrivilegeGroups = 1612;</code>
   */
  public static final int ListPrivilegeGroups_VALUE = 1612;
  /**
   * <code>OperatePrivilegeGroup = 1613;</code>
   */
  public static final int OperatePrivilegeGroup_VALUE = 1613;
  /**
   * <code>OperatePrivilegeV2 = 1614;</code>
   */
  public static final int OperatePrivilegeV2_VALUE = 1614;
  /**
   * <code>CreateResourceGroup = 1700;</code>
   */
  public static final int CreateResourceGroup_VALUE = 1700;
  /**
   * <code>DropResourceGroup = 1701;</code>
   */
  public static final int DropResourceGroup_VALUE = 1701;
  /**
   * <code>ListResourceGroups = 1702;</code>
   */
  public static final int ListResourceGroups_VALUE = 1702;
  /**
   * <code>DescribeResourceGroup = 1703;</code>
   */
  public static final int DescribeResourceGroup_VALUE = 1703;
  /**
   * <code>TransferNode = 1704;</code>
   */
  public static final int TransferNode_VALUE = 1704;
  /**
   * <code>TransferReplica = 1705;</code>
   */
  public static final int TransferReplica_VALUE = 1705;
  /**
   * <code>UpdateResourceGroups = 1706;</code>
   */
  public static final int UpdateResourceGroups_VALUE = 1706;
  /**
   * <code>CreateDatabase = 1801;</code>
   */
  public static final int CreateDatabase_VALUE = 1801;
  /**
   * <code>DropDatabase = 1802;</code>
   */
  public static final int DropDatabase_VALUE = 1802;
  /**
   * <code>ListDatabases = 1803;</code>
   */
  public static final int ListDatabases_VALUE = 1803;
  /**
   * <code>AlterDatabase = 1804;</code>
   */
  public static final int AlterDatabase_VALUE = 1804;
  /**
   * <code>DescribeDatabase = 1805;</code>
   */
  public static final int DescribeDatabase_VALUE = 1805;
  /**
   * <code>AddCollectionField = 1900;</code>
   */
  public static final int AddCollectionField_VALUE = 1900;
  /**
   * <pre>
   * Alter the global WAL configuration of the cluster
   * </pre>
   *
   * <code>AlterWAL = 2000;</code>
   */
  public static final int AlterWAL_VALUE = 2000;
  /**
   * <pre>
   * Snapshot operations
   * </pre>
   *
   * <code>CreateSnapshot = 2100;</code>
   */
  public static final int CreateSnapshot_VALUE = 2100;
  /**
   * <code>DropSnapshot = 2101;</code>
   */
  public static final int DropSnapshot_VALUE = 2101;
  /**
   * <code>ListSnapshots = 2102;</code>
   */
  public static final int ListSnapshots_VALUE = 2102;
  /**
   * <code>DescribeSnapshot = 2103;</code>
   */
  public static final int DescribeSnapshot_VALUE = 2103;
  /**
   * <code>RestoreSnapshot = 2104;</code>
   */
  public static final int RestoreSnapshot_VALUE = 2104;
  /**
   * <code>GetRestoreSnapshotState = 2105;</code>
   */
  public static final int GetRestoreSnapshotState_VALUE = 2105;
  /**
   * <code>ListRestoreSnapshotJobs = 2106;</code>
   */
  public static final int ListRestoreSnapshotJobs_VALUE = 2106;
  /**
   * <code>PinSnapshotData = 2107;</code>
   */
  public static final int PinSnapshotData_VALUE = 2107;
  /**
   * <code>UnpinSnapshotData = 2108;</code>
   */
  public static final int UnpinSnapshotData_VALUE = 2108;
  /**
   * <code>AlterCollectionSchema = 2200;</code>
   */
  public static final int AlterCollectionSchema_VALUE = 2200;
  /**
   * <pre>
   * Refresh external collection
   * </pre>
   *
   * <code>RefreshExternalCollection = 2300;</code>
   */
  public static final int RefreshExternalCollection_VALUE = 2300;
  /**
   * <code>GetRefreshExternalCollectionProgress = 2301;</code>
   */
  public static final int GetRefreshExternalCollectionProgress_VALUE = 2301;
  /**
   * <code>ListRefreshExternalCollectionJobs = 2302;</code>
   */
  public static final int ListRefreshExternalCollectionJobs_VALUE = 2302;


  /**
   * Returns the wire number, for example 100 for CreateCollection and 1212 for the deprecated
   * Replicate. The _VALUE int constants above hold the same numbers as compile-time constants, so
   * they can be used as case labels where an enum call cannot.
   */
  public final int getNumber() {
    // UNRECOGNIZED has no number of its own. Returning its -1 would write a value that reads back
    // as null, so the call fails instead. Callers holding a value of unknown origin should compare
    // against UNRECOGNIZED before calling this.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    // Declared constants return the number passed to the constructor unchanged.
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static MsgType valueOf(int value) {
    // Behaves exactly like forNumber, including returning null for numbers not listed there.
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static MsgType forNumber(int value) {
    // Maps a wire number to its constant. Numbers are grouped in blocks by area, and the gaps
    // between blocks are not declared: forNumber(120), forNumber(700) and forNumber(1800) all
    // return null. A new constant needs a case here as well as a declaration above, or its own
    // number will decode as null.
    switch (value) {
      case 0: return Undefined;
      case 100: return CreateCollection;
      case 101: return DropCollection;
      case 102: return HasCollection;
      case 103: return DescribeCollection;
      case 104: return ShowCollections;
      case 105: return GetSystemConfigs;
      case 106: return LoadCollection;
      case 107: return ReleaseCollection;
      case 108: return CreateAlias;
      case 109: return DropAlias;
      case 110: return AlterAlias;
      case 111: return AlterCollection;
      case 112: return RenameCollection;
      case 113: return DescribeAlias;
      case 114: return ListAliases;
      case 115: return AlterCollectionField;
      case 116: return AddCollectionFunction;
      case 117: return AlterCollectionFunction;
      case 118: return DropCollectionFunction;
      case 119: return TruncateCollection;
      case 200: return CreatePartition;
      case 201: return DropPartition;
      case 202: return HasPartition;
      case 203: return DescribePartition;
      case 204: return ShowPartitions;
      case 205: return LoadPartitions;
      case 206: return ReleasePartitions;
      case 250: return ShowSegments;
      case 251: return DescribeSegment;
      case 252: return LoadSegments;
      case 253: return ReleaseSegments;
      case 254: return HandoffSegments;
      case 255: return LoadBalanceSegments;
      case 256: return DescribeSegments;
      case 257: return FederListIndexedSegment;
      case 258: return FederDescribeSegmentIndexData;
      case 300: return CreateIndex;
      case 301: return DescribeIndex;
      case 302: return DropIndex;
      case 303: return GetIndexStatistics;
      case 304: return AlterIndex;
      case 400: return Insert;
      case 401: return Delete;
      case 402: return Flush;
      case 403: return ResendSegmentStats;
      case 404: return Upsert;
      case 405: return ManualFlush;
      case 406: return FlushSegment;
      case 407: return CreateSegment;
      case 408: return Import;
      case 409: return FlushAll;
      case 500: return Search;
      case 501: return SearchResult;
      case 502: return GetIndexState;
      case 503: return GetIndexBuildProgress;
      case 504: return GetCollectionStatistics;
      case 505: return GetPartitionStatistics;
      case 506: return Retrieve;
      case 507: return RetrieveResult;
      case 508: return WatchDmChannels;
      case 509: return RemoveDmChannels;
      case 510: return WatchQueryChannels;
      case 511: return RemoveQueryChannels;
      case 512: return SealedSegmentsChangeInfo;
      case 513: return WatchDeltaChannels;
      case 514: return GetShardLeaders;
      case 515: return GetReplicas;
      case 516: return UnsubDmChannel;
      case 517: return GetDistribution;
      case 518: return SyncDistribution;
      case 519: return RunAnalyzer;
      case 600: return SegmentInfo;
      case 601: return SystemInfo;
      case 602: return GetRecoveryInfo;
      case 603: return GetSegmentState;
      // The numbers jump from 603 to 1200, so everything from 604 through 1199 decodes as null.
      case 1200: return TimeTick;
      case 1201: return QueryNodeStats;
      case 1202: return LoadIndex;
      case 1203: return RequestID;
      case 1204: return RequestTSO;
      case 1205: return AllocateSegment;
      case 1206: return SegmentStatistics;
      case 1207: return SegmentFlushDone;
      case 1208: return DataNodeTt;
      case 1209: return Connect;
      case 1210: return ListClientInfos;
      case 1211: return AllocTimestamp;
      // Deprecated numbers still decode to their constant, so older messages carrying 1212 keep
      // reading as Replicate.
      case 1212: return Replicate;
      case 1500: return CreateCredential;
      case 1501: return GetCredential;
      case 1502: return DeleteCredential;
      case 1503: return UpdateCredential;
      case 1504: return ListCredUsernames;
      case 1600: return CreateRole;
      case 1601: return DropRole;
      case 1602: return OperateUserRole;
      case 1603: return SelectRole;
      case 1604: return SelectUser;
      case 1605: return SelectResource;
      case 1606: return OperatePrivilege;
      case 1607: return SelectGrant;
      case 1608: return RefreshPolicyInfoCache;
      case 1609: return ListPolicy;
      case 1610: return CreatePrivilegeGroup;
      case 1611: return DropPrivilegeGroup;
      case 1612: return ListPrivilegeGroups;
      case 1613: return OperatePrivilegeGroup;
      case 1614: return OperatePrivilegeV2;
      case 1700: return CreateResourceGroup;
      case 1701: return DropResourceGroup;
      case 1702: return ListResourceGroups;
      case 1703: return DescribeResourceGroup;
      case 1704: return TransferNode;
      case 1705: return TransferReplica;
      case 1706: return UpdateResourceGroups;
      // This block starts at 1801, not 1800, so 1800 decodes as null.
      case 1801: return CreateDatabase;
      case 1802: return DropDatabase;
      case 1803: return ListDatabases;
      case 1804: return AlterDatabase;
      case 1805: return DescribeDatabase;
      case 1900: return AddCollectionField;
      case 2000: return AlterWAL;
      case 2100: return CreateSnapshot;
      case 2101: return DropSnapshot;
      case 2102: return ListSnapshots;
      case 2103: return DescribeSnapshot;
      case 2104: return RestoreSnapshot;
      case 2105: return GetRestoreSnapshotState;
      case 2106: return ListRestoreSnapshotJobs;
      case 2107: return PinSnapshotData;
      case 2108: return UnpinSnapshotData;
      case 2200: return AlterCollectionSchema;
      case 2300: return RefreshExternalCollection;
      case 2301: return GetRefreshExternalCollectionProgress;
      case 2302: return ListRefreshExternalCollectionJobs;
      // Unknown numbers, negative numbers and -1 all land here. The result is null, not
      // UNRECOGNIZED, so every caller must handle null.
      default: return null;
    }
  }

  /**
   * Exposes the shared number-to-constant lookup for code that works with any enum type through
   * the EnumLiteMap interface.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<MsgType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * The map keeps no table of its own. Every lookup goes through forNumber, so it always agrees
   * with the switch above and answers null for undeclared numbers. A null answer is how an unknown
   * number is reported to the caller.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      MsgType> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<MsgType>() {
          // For example, findValueByNumber(404) returns Upsert and findValueByNumber(405) returns
          // ManualFlush, while findValueByNumber(410) returns null.
          public MsgType findValueByNumber(int number) {
            return MsgType.forNumber(number);
          }
        };

  /**
   * Returns the reflection descriptor for this constant. The lookup is by position, not by number,
   * so the declaration order of the constants above must match the order of the values in the enum
   * descriptor.
   */
  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // UNRECOGNIZED has no entry in the descriptor. Looking up its ordinal would either fail or
    // return some other value's descriptor, so the call is refused. This throws
    // IllegalStateException, while getNumber throws IllegalArgumentException for the same
    // constant, so callers catching one will not catch the other.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // For example, Undefined has ordinal 0 and CreateCollection has ordinal 1, so they map to
    // descriptor values 0 and 1. Reordering or inserting constants without the same change in the
    // descriptor would silently pair a constant with the wrong descriptor.
    return getDescriptor().getValues().get(ordinal());
  }
  /**
   * Instance form of getDescriptor, so code holding only a value can reach its enum type. All
   * constants return the same descriptor.
   */
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  /**
   * Returns the enum's descriptor from the CommonProto file descriptor.
   */
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // The index picks this enum out of the file's enum types by position. It must stay equal to
    // the place MsgType holds among the enums declared in that file. If an enum is added or
    // removed before it, this index would return a different enum's descriptor.
    return io.milvus.grpc.CommonProto.getDescriptor().getEnumTypes().get(5);
  }

  /**
   * values() returns a new array on every call, so the array is taken once and shared across all
   * descriptor lookups. It must never be written to. It also contains UNRECOGNIZED at its last
   * index, which no descriptor index reaches.
   */
  private static final MsgType[] VALUES = values();

  /**
   * Inverse of getValueDescriptor: converts a descriptor value back to its constant by position.
   */
  public static MsgType valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Identity comparison. A value descriptor from any other enum type is rejected, even one that
    // declares the same names or numbers, because its index would point at an unrelated constant
    // here.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 marks a descriptor value that has no declared constant. That maps to
    // UNRECOGNIZED. The check must come before the array access, because VALUES[-1] would throw
    // ArrayIndexOutOfBoundsException.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // Relies on the same rule as getValueDescriptor: descriptor index i and ordinal i name the
    // same constant. For example, index 2 gives DropCollection.
    return VALUES[desc.getIndex()];
  }

  /**
   * The wire number given to each constant. It is -1 only for UNRECOGNIZED, and getNumber never
   * returns that value.
   */
  private final int value;

  /**
   * Each constant passes its wire number here. The constructor does no checking, so keeping
   * numbers unique and in step with the forNumber switch is left to the declarations above.
   */
  private MsgType(int value) {
    this.value = value;
  }

  // @@protoc_insertion_point(enum_scope:milvus.proto.common.MsgType)
}
