# Sample old-style (perl) common info file for Helper convertOldCommonInfo.
@OSM = ("osm1:localhost:17003","osm2:localhost:17004");
@OSMPROXY = ("proxy1:localhost:17005");
@CLUSTERS = ("osm_cluster");
$DOMAIN_HOME = "/tmp/sample_domain";
$ADMIN_PORT = "17001";
