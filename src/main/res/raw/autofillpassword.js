// Password autofill: lets the WebView's own form data save and fill the page's login forms.
(function() {
var fields = document.querySelectorAll('form, input[type=password], input[type=text], input[type=email]');
for (var i = 0; i < fields.length; i++) fields[i].setAttribute('autocomplete', 'on');
})();
