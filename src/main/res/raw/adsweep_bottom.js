// Ad sweep, second half: hides the elements that match the page host's rules (a rule for a host
// also covers its subdomains) or common_ad_patterns, except those matching the host's exceptions.
function rulesFor(table, host) {
    var found = [];
    for (var h = host; h; h = h.indexOf('.') < 0 ? '' : h.substring(h.indexOf('.') + 1)) {
        if (table[h]) found.push(table[h]);
    }
    return found.join(',');
}
function matches(element, selector) {
    var match = element.matches || element.webkitMatchesSelector;
    try {
        return selector !== '' && match.call(element, selector);
    } catch (e) {
        return false;
    }
}
var host = location.hostname.toLowerCase().replace(/^www\./, '');
var keep = rulesFor(css_exceptions, host);
var hide = (rulesFor(sites, host) + ',' + common_ad_patterns).split(',');
for (var i = 0; i < hide.length; i++) {
    var selector = hide[i].trim();
    var elements;
    try {
        elements = selector === '' ? [] : document.querySelectorAll(selector);
    } catch (e) {
        continue;
    }
    for (var j = 0; j < elements.length; j++) {
        if (!matches(elements[j], keep)) elements[j].style.setProperty('display', 'none', 'important');
    }
}
})();
