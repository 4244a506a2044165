/*
 * Loads the game's bitmaps from one packed archive file, slices the sheets into sprite tables, and
 * composes each frame into an off-screen pixel buffer before copying it to the applet. The
 * constructor reads the archive and the whole sheets, and createChip must run after it to cut the
 * sheets into frames. Each frame, drawChar, drawState and drawBuffer all paint into pxBuffer, and
 * drawBuffer then pushes it to the screen. Fonts and metrics are built on first request and cached
 * by point size.
 */
import java.applet.Applet;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

public class ImageManager {
	public Image imBuffer;
	public Graphics grBuffer;

	public PixelSprite pxBuffer,pxField;
	public PixelSprite pxPlayerChip,pxEnemyChip,pxBossChip,pxFloorChip,pxOtherChip,pxStringChip,pxHint,pxHintFrame,pxURL,pxFPS;
	public PixelSprite[][] pxPlayer;
	public PixelSprite[][] pxEnemy;
	public PixelSprite[] pxBoss;
	public PixelSprite[] pxVideo;
	public PixelSprite[][] pxFire;
	public PixelSprite[] pxCoin;
	public PixelSprite[] pxPipe;
	public PixelSprite[] pxPower;
	public PixelSprite[][] pxFloor;
	public PixelSprite[] pxStock;
	public PixelSprite[] pxScore;
	public PixelSprite pxFrame;

	private Applet component;
	private int width,height;
	private Font[] font;
	private FontMetrics[] fontMetrics;

	private byte[] archive;

	private long timeLast,timeCurrent;
	private int timeCount,syncCount,fps;
	public SynchroWait2 sync;
	public boolean bNoWait;

	public ImageManager(Applet comp,int w,int h){
		component=comp;
		width=w;
		height=h;

		font=new Font[100];
		fontMetrics=new FontMetrics[font.length];

		// createImage can return null before the applet is displayable, so grBuffer is only set
		// when an image exists.
		imBuffer=comp.createImage(w,h);
		if(imBuffer!=null)grBuffer=imBuffer.getGraphics();

		pxBuffer = new PixelSprite(comp,"pxBuffer",w,h);
		pxBuffer.createImage();
		pxField = new PixelSprite(comp,"pxField",w,h);
		// The archive must be loaded here, before any getPixelSprite call below, because every
		// sheet is read from it.
		archive = MapManager.getFileData(comp.getCodeBase(),"archive.dir");

		pxBossChip = getPixelSprite(30);
		pxBossChip.setTransColor(0x8000);
		pxEnemyChip = getPixelSprite(31);
		pxEnemyChip.setTransColor(0x8000);
		pxFloorChip = getPixelSprite(32);
		pxFloorChip.setTransColor(0x8000);
		pxOtherChip = getPixelSprite(33);
		pxOtherChip.setTransColor(0x8000);
		pxPlayerChip = getPixelSprite(34);
		pxPlayerChip.setTransColor(0x8000);
		pxStringChip = getPixelSprite(35);
		pxStringChip.setTransColor(0x8000);
		pxURL = getPixelSprite(99);
		pxURL.setTransColor(0x8000);
		pxFPS = getPixelSprite(98);
		pxFPS.setTransColor(0x8000);
		pxHintFrame = getPixelSprite(23);
		pxHint = getPixelSprite(24);
		// The hint sheet's transparent colour is whatever pixel (0,84) holds, not a fixed value.
		pxHint.setTransColor(pxHint.getPixel(0,84));
	}

	/**
	 * Slices the sheets loaded by the constructor. Most sprites sit on a grid whose stride is one
	 * pixel more than the cell size, e.g. player frames are 44 wide at x = i*45. Even indices hold
	 * sheet frames and the odd index after each holds its horizontal mirror.
	 */
	public void createChip(){

		pxPlayer = new PixelSprite[2][16];
		for(int i=0;i<8;i++){
			pxPlayer[0][i*2] = pxPlayerChip.createCopy(i*45,0,44,56);
			pxPlayer[1][i*2] = pxPlayerChip.createCopy(i*45,57,44,48);
			pxPlayer[0][i*2+1] = pxPlayer[0][i*2].createMirror(true,false);
			pxPlayer[1][i*2+1] = pxPlayer[1][i*2].createMirror(true,false);
		}

		// Nine rows in three bands of three, starting at y 0, 99 and 198. The middle band's cells
		// are narrower (36 rather than 56).
		pxEnemy = new PixelSprite[9][10];
		for(int i=0;i<3;i++){
			for(int j=0;j<5;j++){
				pxEnemy[i+0][j*2] = pxEnemyChip.createCopy(j*57,i*33,56,32);
				pxEnemy[i+3][j*2] = pxEnemyChip.createCopy(j*37,i*33+99,36,32);
				pxEnemy[i+6][j*2] = pxEnemyChip.createCopy(j*57,i*33+198,56,32);
				pxEnemy[i+0][j*2+1] = pxEnemy[i+0][j*2].createMirror(true,false);
				pxEnemy[i+3][j*2+1] = pxEnemy[i+3][j*2].createMirror(true,false);
				pxEnemy[i+6][j*2+1] = pxEnemy[i+6][j*2].createMirror(true,false);
			}
		}

		pxFire = new PixelSprite[2][6];
		for(int i=0;i<2;i++)for(int j=0;j<6;j++)pxFire[i][j] = pxOtherChip.createCopy(j*17,i*17+25,16,16);

		pxCoin = new PixelSprite[4];
		for(int i=0;i<4;i++)pxCoin[i] = pxOtherChip.createCopy(i*25,0,24,24);

		pxFloor = new PixelSprite[10][10];
		// Rows 0-4 get a 12x12 piece in column 0 and 12x24 tiles in columns 1-9. Rows 5-9 get only
		// column 0, taken from the strip at y 120.
		for(int i=0;i<5;i++){
			pxFloor[i][0] = pxFloorChip.createCopy(0,i*24+12,12,12);
			for(int j=1;j<10;j++)pxFloor[i][j] = pxFloorChip.createCopy(j*12,i*24,12,24);
			pxFloor[i+5][0] = pxFloorChip.createCopy(i*12,120,12,12);
		}

		pxStock = new PixelSprite[2];
		pxStock[0] = pxFloorChip.createCopy(0,132,12,12);
		pxStock[1] = pxFloorChip.createCopy(12,132,12,12);

		pxPower = new PixelSprite[3];
		for(int i=0;i<3;i++)pxPower[i] = pxFloorChip.createCopy(80,150+i*25,24,24);

		pxPipe = new PixelSprite[4];
		pxPipe[0] = pxFloorChip.createCopy(0,144,72,60);
		pxPipe[2] = pxFloorChip.createCopy(0,204,48,36);
		// Mirrors are made after both sheet cuts because each mirror needs its source already set.
		pxPipe[1] = pxPipe[0].createMirror(true,false);
		pxPipe[3] = pxPipe[2].createMirror(true,false);

		pxScore = new PixelSprite[6];
		for(int i=0;i<6;i++)pxScore[i] = pxOtherChip.createCopy(i*17,59,16,8);

		pxFrame = pxFloorChip.createCopy(0,240,72,36);

		pxBoss = new PixelSprite[13];
		for(int i=0;i<5;i++)pxBoss[i] = pxBossChip.createCopy(i*73,0,72,96);
		// Fills 6-11 from a 3x2 grid: i%3 picks the column and i/3 the row, so i=4 reads (97,146).
		for(int i=0;i<6;i++)pxBoss[i+6] = pxBossChip.createCopy(i%3*97,i/3*49+97,96,48);
		pxBoss[5] = pxBossChip.createCopy(292,97,72,24);
		pxBoss[12] = pxBossChip.createCopy(292,122,72,32);

		pxVideo = new PixelSprite[8];
		for(int i=0;i<8;i++)pxVideo[i] = pxBossChip.createCopy(i*33,195,32,32);

	}

	/**
	 * The index is the point size. Only 0-99 is accepted, and anything else returns null.
	 */
	public Font getFont(int idx){
		if(idx < 0)return null;
		if(idx >= font.length)return null;
		if(font[idx] != null)return font[idx];
		font[idx] = new Font("Monospaced",Font.PLAIN,idx);
		return font[idx];
	}

	public FontMetrics getFontMetrics(int idx){
		if(idx < 0)return null;
		if(idx >= fontMetrics.length)return null;
		if(fontMetrics[idx] != null)return fontMetrics[idx];
		fontMetrics[idx] = component.getFontMetrics(getFont(idx));
		return fontMetrics[idx];
	}

	/**
	 * Darkens a 12-pixel strip along the bottom, overlays the URL and FPS sprites, commits the
	 * pixels, then blits them. getGraphics may be null when the applet is not showing, so the blit
	 * is skipped in that case.
	 */
	public void drawBuffer(){
		pxBuffer.fillRectHalf(0,height-12,width,12,0,-2);
		pxBuffer.draw(pxURL,2,height-11);
		drawFPS();

		pxBuffer.newPixels();

		Graphics g=component.getGraphics();
		if(g != null){
			g.drawImage(pxBuffer.getImage(),0,0,null);
			g.dispose();
		}
	}

	public void drawString(PixelSprite pxBuf,String s,int x,int y){
		int l = s.length();
		int i = 0;
		int chara;
		while(i < l){
			chara = s.charAt(i) - 0x20;
			// Only codes 0x21-0x5F are drawn from a 16-column grid of 12x12 glyphs. A space or any
			// other character leaves a blank cell, but x still advances.
			if((chara > 0)&&(chara < (4*16)))pxBuf.draw(pxStringChip,x,y,12,12,(chara % 16)*12,(chara / 16)*12);
			i++;
			x+=12;
		}
	}

	/**
	 * Pads on the left with spaces, or keeps only the last digits characters. For example, (7,2)
	 * gives " 7" and (1234567,6) gives "234567".
	 */
	public String FormatNumber(int num,int digits){
		String s = "" + num;
		if(s.length() < digits)s = "                    ".substring(0,digits - s.length()) + s;
		else s = s.substring(s.length() - digits);
		return s;
	}

	public String FormatNumber0(int num,int digits){
		String s = "" + num;
		if(s.length() < digits)s = "00000000000000000000".substring(0,digits - s.length()) + s;
		else s = s.substring(s.length() - digits);
		return s;
	}

	public void drawState(ParamManager pm){
		if(pm.typePlay != 2){
			drawString(pxBuffer,"&" + FormatNumber0(pm.state1.score,6),36,6);
			// Stock icons pack closer as the count grows. With 3 lives the step is 17, so x runs
			// 108, 91, 74.
			for(int i = 0;i < pm.state1.stock;i++)pxBuffer.draw(pxStock[0],108 - i*(20 - pm.state1.stock),24);
		}
		if(pm.typePlay != 1){
			drawString(pxBuffer,"'" + FormatNumber0(pm.state2.score,6),width - 120,6);
			for(int i = 0;i < pm.state2.stock;i++)pxBuffer.draw(pxStock[1],264 + i*(20 - pm.state2.stock),24);
		}

		if(pm.typeStage == 2){
			pxBuffer.fillRectHalf(width / 2 - 27,45,54,18,0,-2);
			pxBuffer.draw(pxFrame,width / 2 - 36,36);
			// With countTime 95 this shows " 3.1": 95/30 = 3, and 95/3 = 31, whose last digit is
			// 1.
			drawString(pxBuffer,FormatNumber(pm.countTime / 30,2) + "." + (pm.countTime / 3 % 10),width / 2 - 24,48);
		}

		drawString(pxBuffer,"()" + FormatNumber0(pm.state3.score,6),width / 2 - 48,6);

		drawString(pxBuffer,"P:" + FormatNumber0(pm.stage,2),0,height - 36);
		if(pm.typeStage != 3)drawString(pxBuffer,"E:" + FormatNumber0(pm.countEnemy,2),width - 48,height - 36);
		else drawString(pxBuffer,"E:" + FormatNumber0(pm.boss1.d,2),width - 48,height - 36);


		// The banner is visible while stageDisp%20 < 10, so it blinks. Each call counts stageDisp
		// down until it reaches 0.
		if(pm.stageDisp > 0){
			if((pm.stageDisp % 20) < 10){
				if(pm.stage <= 11)drawString(pxBuffer,"PHASE " + pm.stage,width / 2 - 42,height / 2 + 18);
				else drawString(pxBuffer,"FINAL PHASE",width / 2 - 66,height / 2 + 19);
			}
			pm.stageDisp--;
		}
	}

	public void drawChar(ParamManager pm){
		try{
			ParamData pData;
			if(pm.boss1.typeDraw == 2){
				pData = pm.boss1;
				// The oval's colour repeats rate in each RGB channel, giving a grey level.
				pxBuffer.fillOvalHalf(pData.x - pData.rate / 2,pData.y - 48 - pData.rate / 2,pData.rate,pData.rate,pData.rate * 0x010101,-3);
			}
			for(int layer = 0;layer < 4;layer++){
				// Layers paint bottom to top. Within a layer, lower indices are drawn later and so
				// appear on top. Each sprite is anchored at its bottom centre, shifted vertically
				// by shockY.
				for(int i = ParamManager.MAX_DATA - 1;i >= 0;i--){
					pData = pm.datas[i];
					if((pData.image != null)&&(pData.layer == layer)){
						if(pData.typeDraw == 0)pxBuffer.draw(pData.image,pData.x - pData.image.getWidth() / 2,pData.y - pData.image.getHeight() + 1 + pm.shockY);
						else if(pData.typeDraw == 1)pxBuffer.drawHalf(pData.image,pData.x - pData.image.getWidth() / 2,pData.y - pData.image.getHeight() + 1 + pm.shockY,pData.rate);
						else if(pData.typeDraw == 2)pxBuffer.drawDest(pData.image,pData.x - pData.image.getWidth() / 2,pData.y - pData.image.getHeight() + 1 + pm.shockY,pData.rate);
					}
				}
			}
		}catch(Exception e){component.showStatus("★ひゃ！お絵かきに失敗してるわはー");}
	}

	private void drawFPS(){
		timeCurrent = System.currentTimeMillis();
		// Once per second, the frames counted so far become fps, and sync.count is saved to
		// syncCount and reset.
		if(timeCurrent >= timeLast + 1000){
			timeLast = timeCurrent;
			fps = timeCount;
			timeCount = 0;
			syncCount = sync.count;
			sync.count = 0;
		}
		timeCount++;
		pxBuffer.draw(pxFPS,width - 30,height - 11,20,9,50,0);
		// Only the tens and units of fps are shown. Digit glyphs sit 5 pixels apart in the pxFPS
		// strip, and the label is at x 50.
		pxBuffer.draw(pxFPS,width - 10,height - 11,4,9,(fps / 10 % 10) * 5,0);
		pxBuffer.draw(pxFPS,width - 5,height - 11,4,9,(fps % 10) * 5,0);
	}

	public int getFPS(){
		return fps;
	}

	public Image getImage(int pos){
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The archive starts with a table of 4-byte little-endian offsets. Entry pos gives the
		// start of item pos, and entry pos+1 gives its end.
		pos *= 4;
		int pos1 = (((archive[pos] & 0xFF) + (archive[pos + 1] & 0xFF) * 256) + (archive[pos + 2] & 0xFF) * 65536) + (archive[pos + 3] & 0xFF) * 0x1000000;
		int pos2 = (((archive[pos + 4] & 0xFF) + (archive[pos + 5] & 0xFF) * 256) + (archive[pos + 6] & 0xFF) * 65536) + (archive[pos + 7] & 0xFF) * 0x1000000;
		Image img = toolkit.createImage(archive,pos1,pos2 - pos1);

		MediaTracker tracker = new MediaTracker(component);
		try{
			tracker.addImage(img,0);
			// Blocks until the image is decoded. If the wait is interrupted, the image is returned
			// anyway and may be incomplete.
			tracker.waitForAll();
		}catch(InterruptedException e){}
		return img;
	}

	public PixelSprite getPixelSprite(int pos){
		Image img = getImage(pos);
		PixelSprite sprite = new PixelSprite(null,img.getWidth(null),img.getHeight(null));
		sprite.drawImage(img,0,0);
		return sprite;
	}

	public byte[] getDataTable(int pos){
		pos *= 4;
		int pos1 = (((archive[pos] & 0xFF) + (archive[pos + 1] & 0xFF) * 256) + (archive[pos + 2] & 0xFF) * 65536) + (archive[pos + 3] & 0xFF) * 0x1000000;
		int pos2 = (((archive[pos + 4] & 0xFF) + (archive[pos + 5] & 0xFF) * 256) + (archive[pos + 6] & 0xFF) * 65536) + (archive[pos + 7] & 0xFF) * 0x1000000;
		// Uses the same offset table as getImage. Returns null when start exceeds end, and an
		// empty array when they are equal.
		if(pos1 > pos2)return null;
		byte[] ret = new byte[pos2 - pos1];
		for(int i = 0;i < pos2 - pos1;i++)ret[i] = archive[pos1 + i];
		return ret;
	}
}
