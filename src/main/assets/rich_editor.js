// Page of RichEditor: the Java side calls RE.*; the page reports back through the RichEditorBridge
// interface (onReady, onChange with the whole HTML, onDecorationChange, onSearch).
var RE = {};
RE.editor = document.getElementById('editor');
RE.range = null;
RE.marks = [];
RE.current = -1;
RE.states = [['bold', 'BOLD'], ['italic', 'ITALIC'], ['subscript', 'SUBSCRIPT'], ['superscript', 'SUPERSCRIPT'],
    ['strikeThrough', 'STRIKETHROUGH'], ['underline', 'UNDERLINE'], ['insertOrderedList', 'ORDEREDLIST'],
    ['insertUnorderedList', 'BULLETSLIST'], ['justifyCenter', 'JUSTIFYCENTER'], ['justifyFull', 'JUSTIFYFULL'],
    ['justifyLeft', 'JUSTIFYLEFT'], ['justifyRight', 'JUSTIFYRIGHT']];

RE.report = function (method, value) {
    var bridge = window.RichEditorBridge;
    if (!bridge) return;
    if (value === undefined) bridge[method](); else bridge[method](value);
};

RE.updatePlaceholder = function () {
    var empty = RE.editor.textContent.length === 0 && !RE.editor.querySelector('img, table, hr');
    RE.editor.classList.toggle('empty', empty);
};

RE.changed = function () {
    RE.updatePlaceholder();
    RE.report('onChange', RE.editor.innerHTML);
    RE.updateState();
};

RE.updateState = function () {
    var items = [];
    for (var i = 0; i < RE.states.length; i++) {
        if (document.queryCommandState(RE.states[i][0])) items.push(RE.states[i][1]);
    }
    var block = document.queryCommandValue('formatBlock');
    if (/^h[1-6]$/i.test(block)) items.push(block.toUpperCase());
    RE.report('onDecorationChange', items.join(','));
};

// Keeps the last selection inside the editor, so a command still applies after a tap elsewhere.
RE.saveRange = function () {
    var selection = window.getSelection();
    if (selection.rangeCount > 0 && RE.editor.contains(selection.getRangeAt(0).commonAncestorContainer)) {
        RE.range = selection.getRangeAt(0);
        RE.updateState();
    }
};

RE.restoreRange = function () {
    var selection = window.getSelection();
    if (selection.rangeCount > 0 && RE.editor.contains(selection.getRangeAt(0).commonAncestorContainer)) return;
    RE.editor.focus();
    if (RE.range) {
        selection.removeAllRanges();
        selection.addRange(RE.range);
    }
};

RE.exec = function (command, value) {
    RE.restoreRange();
    document.execCommand(command, false, value);
    RE.changed();
};

RE.setHtml = function (html) {
    RE.editor.innerHTML = html;
    RE.marks = [];
    RE.current = -1;
    RE.range = null;
    RE.updatePlaceholder();
};

RE.setHeading = function (level) { RE.exec('formatBlock', '<h' + level + '>'); };
RE.removeHeading = function () { RE.exec('formatBlock', '<div>'); };
RE.setTextColor = function (color) { RE.exec('foreColor', color); };
RE.setTextBackgroundColor = function (color) { RE.exec('hiliteColor', color); };
RE.setBackgroundColor = function (color) { document.body.style.backgroundColor = color; };
RE.setFontSize = function (px) { RE.editor.style.fontSize = px + 'px'; };
RE.setPadding = function (left, top, right, bottom) {
    RE.editor.style.padding = top + 'px ' + right + 'px ' + bottom + 'px ' + left + 'px';
};
RE.setPlaceholder = function (text) { RE.editor.setAttribute('placeholder', text); };
RE.setInputEnabled = function (enabled) { RE.editor.contentEditable = enabled ? 'true' : 'false'; };

RE.focus = function () {
    RE.editor.focus();
    if (RE.range) return RE.restoreRange();
    var range = document.createRange();
    range.selectNodeContents(RE.editor);
    range.collapse(false);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
};

RE.insertTable = function (columns, rows) {
    var html = '<table><tbody>';
    for (var r = 0; r < rows; r++) {
        html += '<tr>';
        for (var c = 0; c < columns; c++) html += '<td><br></td>';
        html += '</tr>';
    }
    RE.exec('insertHTML', html + '</tbody></table><br>');
};

RE.insertSeparator = function () { RE.exec('insertHorizontalRule'); };

// Built through the DOM: insertHTML would drop the onclick attribute. The attributes keep the
// order that the note's exporter looks for.
RE.insertCheckbox = function () {
    var size = parseInt(RE.editor.style.fontSize, 10) || 18;
    var img = document.createElement('img');
    img.setAttribute('src', 'Images/checkbox_uncheck.png');
    img.setAttribute('onclick', 'changeCheckboxState(this)');
    img.setAttribute('class', 'customCheckbox');
    img.setAttribute('style', 'width: ' + size + 'px; height: ' + size + 'px;');
    RE.restoreRange();
    var range = window.getSelection().getRangeAt(0);
    var space = document.createTextNode('\u00A0');
    range.deleteContents();
    range.insertNode(space);
    range.insertNode(img);
    range.setStartAfter(space);
    range.collapse(true);
    window.getSelection().removeAllRanges();
    window.getSelection().addRange(range);
    RE.changed();
};

function changeCheckboxState(img) {
    var checked = img.getAttribute('src') === 'Images/checkbox_check.png';
    img.setAttribute('src', checked ? 'Images/checkbox_uncheck.png' : 'Images/checkbox_check.png');
    RE.changed();
}

// Search: every match is wrapped in <mark data-markjs="true">, the current one in orange; the
// result goes back as "current/total", or "0" when nothing matches.
RE.clearSearch = function () {
    var marks = RE.editor.querySelectorAll('mark[data-markjs]');
    for (var i = 0; i < marks.length; i++) {
        var parent = marks[i].parentNode;
        while (marks[i].firstChild) parent.insertBefore(marks[i].firstChild, marks[i]);
        parent.removeChild(marks[i]);
        parent.normalize();
    }
    RE.marks = [];
    RE.current = -1;
    // Text typed during a search was reported with its marks: the Java side gets the HTML without them.
    if (marks.length > 0) RE.report('onChange', RE.editor.innerHTML);
};

RE.search = function (text) {
    RE.clearSearch();
    if (text) {
        var needle = text.toLowerCase();
        var walker = document.createTreeWalker(RE.editor, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) nodes.push(walker.currentNode);
        for (var i = 0; i < nodes.length; i++) {
            var node = nodes[i], index;
            while ((index = node.nodeValue.toLowerCase().indexOf(needle)) >= 0) {
                var match = node.splitText(index);
                node = match.splitText(needle.length);
                var mark = document.createElement('mark');
                mark.setAttribute('data-markjs', 'true');
                match.parentNode.replaceChild(mark, match);
                mark.appendChild(match);
                RE.marks.push(mark);
            }
        }
    }
    RE.showResult(RE.marks.length > 0 ? 0 : -1);
};

RE.showResult = function (index) {
    if (RE.current >= 0) RE.marks[RE.current].style.background = '';
    RE.current = index;
    if (index < 0) return RE.report('onSearch', '0');
    RE.marks[index].style.background = 'orange';
    RE.marks[index].scrollIntoView(false);
    RE.report('onSearch', (index + 1) + '/' + RE.marks.length);
};

RE.findNext = function () {
    if (RE.marks.length > 0) RE.showResult((RE.current + 1) % RE.marks.length);
};

RE.findPrevious = function () {
    if (RE.marks.length > 0) RE.showResult((RE.current - 1 + RE.marks.length) % RE.marks.length);
};

document.execCommand('styleWithCSS', false, true);
RE.editor.addEventListener('input', RE.changed);
// Enter gives the <br> the app reads as a line break, where Chromium would start a <div>; a list keeps its items.
RE.editor.addEventListener('beforeinput', function (event) {
    if (event.inputType !== 'insertParagraph' || document.queryCommandState('insertOrderedList')
            || document.queryCommandState('insertUnorderedList')) return;
    event.preventDefault();
    document.execCommand('insertLineBreak');
});
document.addEventListener('selectionchange', RE.saveRange);
RE.updatePlaceholder();
RE.report('onReady');
