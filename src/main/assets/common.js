// Script of the saved article pages. The app calls loadImage once a picture of the page has been
// downloaded; a tapped picture hands its list and index to the app through the MainbodyWebView
// bridge, from the onclick the app writes into the page.
function loadImage(id, src) {
	var image = document.getElementById(id);
	if (image) {
		image.src = src;
	}
}
