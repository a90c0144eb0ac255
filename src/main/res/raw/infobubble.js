/*
 * The info window of the map page: a bubble above a marker showing its title. A tap on the
 * bubble calls onClick.
 */
function InfoBubble(container, marker, onClick) {
	this.marker = marker;
	this.el = document.createElement('div');
	this.el.className = 'bubble';
	this.el.textContent = marker.title;
	this.el.onclick = function(e) {
		e.stopPropagation();
		onClick();
	};
	container.appendChild(this.el);
}

InfoBubble.prototype.draw = function(point) {
	this.el.style.left = point.x + 'px';
	this.el.style.top = point.y + 'px';
};

InfoBubble.prototype.close = function() {
	this.el.parentNode.removeChild(this.el);
};
