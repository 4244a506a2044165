/*
 * Copies the pointer position from move and drag events, and the left button's state, into
 * volatile fields that another thread can poll. Any mouse press also requests keyboard focus for
 * the component.
 */
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// マウス状態管理
public class MouseChecker extends MouseAdapter {

	public volatile int x, y;     // 最後の位置
	public volatile boolean l;    // 左ボタンを押している間 true

	private Component component;

	public MouseChecker(Component c) {
		component = c;
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) l = true;
		component.requestFocus();
	}
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) l = false;
	}
	public void mouseMoved(MouseEvent e) {
		x = e.getX();
		y = e.getY();
	}
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
}
