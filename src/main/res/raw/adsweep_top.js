// Ad sweep, first half. AdBlock puts its generated lines between the two halves:
// css_exceptions['host']='selectors'; sites['host']='selectors'; var common_ad_patterns = 'a,b';
(function() {
var sites = {};
var css_exceptions = {};
var common_ad_patterns = '';
