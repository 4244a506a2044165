/*
 * Loads a stage layout from a packed byte table and turns it into a 48x48 tile grid, a drawn
 * background and the starting sprites in a ParamManager. The constructor fetches the table once.
 * initializeStage is then called for each stage: it finds the DATA_LENGTH-byte record whose digits
 * match param.stage, resets per-stage state, and walks the record's 32x32 tile area placing
 * floors, players, enemies, fire, coins, pipes and the boss. getFileData is a separate static
 * helper that reads a URL into an exact-length byte array.
 */
import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class MapManager
{
 //データ上の意味
 // 0～ 9:通常の床パターン
 //   a  :Player1初期位置
 //   b  :Player2初期位置
 //   A  :敵１出現位置
 //   B  :敵２出現位置
 //   C  :敵３出現位置
 //   F  :固定地点から発射する炎
 //   I  :地面を走る炎
 //   =  :移動する炎
 //   P  :永続機関
 //   w  :コンテナとボス
 //   [  :パイプ出口・左下向き
 //   ]  :パイプ出口・右下向き
 //   <  :パイプ出口・左上向き
 //   >  :パイプ出口・右上向き
 //   M  :コイン

 //外部から参照できる大域変数
 public int          [][] map;             //ゲームのマップを表す マップの基準座標は(TILE_X=8,TILE_Y=8)
 public byte[] datas;				   //マップデータをまとめて記憶する変数 DATA_LENGTH バイト単位の配列

 //定数宣言
 public static final int DATA_LENGTH = 1230;

 //内部変数
 private Applet applet;

 //コンストラクタ
 MapManager(Applet applet0,String fileName,ImageManager image)
  {
   this.applet=applet0;

   // The table holds one DATA_LENGTH-byte record per stage, laid end to end, and initializeStage
   // scans it record by record.
   datas = image.getDataTable( 40 );
   // The grid is 48x48 so the 32x32 playfield can sit at offset 8, leaving a margin on every side
   // for the edge copies made after loading.
   map=new int[48][48];

   //ファイルのサイズがおかしいときに警告
   if ((datas.length%DATA_LENGTH)!=0)
   {
	   System.out.println("警告：マップデータのサイズが不適当です。");
	   applet0.showStatus("★はわ？マップデータの大きさがおかしいわはー");
   }
  }
  
 //------------------------------------------
 //画面を新規に作成するメソッド
 //マップを定義する
 //ゲームと画像の位置に敵や地形やアイテムを初期設定する
 //------------------------------------------
 boolean
 initializeStage
 (
  ParamManager param,
  ImageManager image
 )
 {
  int stageNo=param.stage;
  int i,j;         //汎用カウンタ

  //★マップの新規定義★
  //マップ上のすべてのパターンを空白にする
  for(j=0;j<48;j++) for(i=0;i<48;i++) map[i][j]=15;
  for(j=3;j<44;j++) for(i=4;i<44;i++) map[i][j]=0;

  //★パラメータ達の再設定★
  //一部のパラメータは不要なので消す
  for(int d=0;d<ParamManager.MAX_DATA;d++) param.datas[d].clear();
  param.countEnemy=0;
  param.shockY=0;
  param.shockV=0;
  param.state1.clearStage();
  param.state2.clearStage();

  //★有効なマップパターンの選択★
  //見つかればiを-1にする
  int mapData_no=0;
  // Each record starts with two ASCII digits at offsets 1 and 2 giving its stage number, so
  // '0','7' gives 0*10+7 = 7. If the table is shorter than one record the loop never runs, i stays
  // 0 and the stage counts as missing.
  for(i=0;i<datas.length/DATA_LENGTH;i++)
  {
   if(   ( (datas[mapData_no+1]-'0')*10+(datas[mapData_no+2]-'0') )==stageNo )
   {i=-1;break;}
   mapData_no+=DATA_LENGTH;
  }
  // i is -1 only after a match; any other value means every record was tried.
  if(i>=0)
  {
   System.out.println("警告：ステージ"+stageNo+"のデータが見つかりません。");
   applet.showStatus("★ひゃ!?ステージ"+stageNo+"が見つからないわはー、はやく作れー！");
   // The grid and param have already been reset at this point, so a false return leaves them
   // cleared.
   return false;
  }

  //★地形を描画★
  //ステージに合わせて背景色を変える
  PixelSprite bg=image.getPixelSprite( datas[mapData_no+4]-'0' );
  image.pxField.draw( bg, 0, 0 );
  PixelSprite floor0 = null;
  //ステージの種類と敵の数を読み込む
  param.typeStage=datas[mapData_no+3]-64;
  // The enemy count is two digits placed just before the row that follows the 32 map rows, since
  // each row is 37 bytes.
  param.maxEnemy=(datas[mapData_no+7+32*37]-'0')*10+(datas[mapData_no+8+32*37]-'0');
  param.clearWait=0;
  // Only stage type 2 gets a time budget, 30 per enemy, so 12 enemies give 360.
  param.countTime=(param.typeStage!=2)?0:param.maxEnemy*30;
  //ブロック置き場
  for(j=0;j<32;j++)
  {
   for(i= 0;i<32;i++)
   {
    ParamData d;
    // Tile (i,j) sits 10 bytes into the record plus 37 bytes per row. Pixel positions use 12 per
    // tile, so i*12+6 is the tile centre and j*12+11 its bottom, while grid indices add 8.
    byte c=datas[mapData_no+10+j*37+i];
    //通常パターン
    if(c>='0'&&c<='9') {map[i+8][j+8]=c-'0'+10;image.pxField.draw(image.pxFloor[c-'0'][0],i*12,j*12); }
    //主人公を配置
    if(c=='a'){param.player1.action=ParamManager.mvPlayer1;param.player1.x=param.state1.x=i*12+6;param.player1.y=param.state1.y=j*12+11;param.player1.i=((i<16)?1:-1);param.player1.b=30;param.player1.image=image.pxPlayer[0][(i<16)?0:1 ];}
    if(c=='b'){param.player2.action=ParamManager.mvPlayer2;param.player2.x=param.state2.x=i*12+6;param.player2.y=param.state2.y=j*12+11;param.player2.i=((i<16)?-1:1);param.player2.b=30;param.player2.image=image.pxPlayer[1][(i<16)?0:1 ];}
    //配置物を配置
    //永続機関
    if(c=='P' && (d=param.getSpaceData() )!=null)
    {
     // Marks this tile and its right neighbour as 15.
     for(int j0=0;j0<2;j0++) map[i+8+j0][j+8]=15;//1x2マスをブロックキャンセルに変更
     d.action=ParamManager.mvPower;
     d.x=i*12+12;d.y=j*12+23;
     d.image=image.pxPower[0];
    }
    //パイプ出口・左下向き
    if(c=='[') {d=param.pipe0;d.action=ParamManager.mvDummy;d.x=i*12-24;d.y=j*12+11;d.layer=1;d.image=image.pxPipe[0];}
    //パイプ出口・右下向き
    if(c==']' && (d=param.getSpaceData() )!=null)
    {d=param.pipe1;d.action=ParamManager.mvDummy;d.x=i*12+36;d.y=j*12+11;d.layer=1;d.image=image.pxPipe[1];}
    //パイプ出口・左上向き
    if(c=='<' && (d=param.getSpaceData() )!=null)
    {d=param.pipe2;d.action=ParamManager.mvDummy;d.x=i*12-6;d.y=j*12+11;d.layer=1;d.image=image.pxPipe[2];}
    //パイプ出口・右上向き
    if(c=='>' && (d=param.getSpaceData() )!=null)
    {d=param.pipe3;d.action=ParamManager.mvDummy;d.x=i*12+18;d.y=j*12+11;d.layer=1;d.image=image.pxPipe[3];}
    //敵１
    if(c=='A' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvEnemy0;d.x=i*12+6;d.y=j*12+11;d.c=1;d.i=((i<16)?-1:1);d.image=image.pxEnemy[0][(i<16)?0:1 ];param.countEnemy++;}
    //敵二
    if(c=='B' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvEnemy1;d.x=i*12+6;d.y=j*12+11;d.c=1;d.i=((i<16)?-1:1);d.image=image.pxEnemy[3][(i<16)?0:1 ];param.countEnemy++;}
    //敵三
    if(c=='C' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvEnemy2;d.x=i*12+6;d.y=j*12+11;d.c=1;d.i=((i<16)?-1:1);d.image=image.pxEnemy[6][0 ];param.countEnemy++;}
    //固定地点の炎・初期向き左下
    if(c=='F' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvFire;d.x=i*12+6;d.y=j*12+11;d.u=((i<16)?-1:1);d.v=-1;d.image=image.pxFire[0][0];}
    //地形を這う炎・初期位置左
    if(c=='I' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvFire;d.x=i*12+6;d.y=j*12+11;d.v= 1;d.image=image.pxFire[0][0];}
    //移動する炎・初期向き左
    if(c=='=' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvFire;d.x=i*12+6;d.y=j*12+11;d.u=((i<16)?-1:1);d.image=image.pxFire[0][0];}
    //コイン
    if(c=='M' && (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvCoin;d.x=i*12+6;d.y=j*12+11;d.i=0;d.t=(param.countEnemy*3)&7;d.image=image.pxCoin[0];param.countEnemy++;}
    //コンテナ
    if(c=='w')
    {
     // The container, boss and their parts go into fixed slots in param rather than free slots,
     // each offset from the 'w' tile and given different layer values.
     d=param.well1;d.action=ParamManager.mvDummy;d.x=i*12+24;d.y=j*12+95;d.layer=3;d.image=image.pxBoss[4];
     d=param.well2;d.action=ParamManager.mvDummy;d.x=i*12+24;d.y=j*12+23;d.layer=0;d.image=image.pxBoss[5];
     //鎧・特別措置なのでparam.getSpaceData()を使わない
     d=param.boss1;d.action=ParamManager.mvBoss1;d.x=i*12+24;d.y=j*12+107;d.layer=2;d.image=image.pxBoss[0];
     //ボスメイン・特別措置なのでparam.getSpaceData()を使わない
     d=param.boss2;d.action=ParamManager.mvDummy;d.x=i*12+24;d.y=j*12+107;d.layer=2;d.image=image.pxBoss[12];
    }
   }
  }
  //条件に応じてコインを追加で出現させる
  if(param.typeStage==2 && param.typePlay==3)
  {
    ParamData d;
    // Stage type 2 with typePlay 3 adds one coin at pixel (192,83). Its phase t follows the same
    // rule as map coins, so a count of 5 gives 15&7 = 7, and it also raises countEnemy.
    if( (d=param.getSpaceData() )!=null)
    {d.action=ParamManager.mvCoin;d.x=192;d.y=83;d.i=0;d.t=(param.countEnemy*3)&7;d.image=image.pxCoin[0];param.countEnemy++;}
  }

  //★敵出現テーブルの作成★
  //テーブルを0クリア
  for(int e=0;e<200/2;e++) param.tableEnemy[e]=0;
  //随時出現用に出現テーブルの作成
  for(i=0;i<32;i++)
  {
   // j is 32 here after the placement loops, so this reads the record's row after the map. Letters
   // A to E and a to e set table entries by column index, using 2000/2100 bases on stage type 3
   // and 1000/1100 otherwise.
   char c=(char)datas[mapData_no+10+j*37+i];
   if(c>='A'&&c<'A'+5){param.tableEnemy[i]=(c-'A')+ParamManager.mvEnemy0+((param.typeStage==3)?2000:1000);param.countEnemy++;} //はじき出された敵
   c=(char)datas[mapData_no+10+j*37+i];
   if(c>='a'&&c<'a'+5){param.tableEnemy[i]=(c-'a')+ParamManager.mvEnemy0+((param.typeStage==3)?2100:1100);param.countEnemy++;} //はじき出された敵
  }
  //キューをクリア
  param.queuePop=param.queuePush=0;
  param.countEnemyTable=0;
  param.queueWait=0;

  //ループ用の変数の調節
  j++;

  //マップ境界の補正
  for(i=8;i<40;i++)
  {
   // Rows 6 and 40 take row 39, and rows 7 and 41 take row 8, so lookups just outside the
   // playfield see the copied edge rows.
   map[i][6]=map[i][39];
   map[i][7]=map[i][8];
   map[i][40]=map[i][39];
   map[i][41]=map[i][8];
  }
  for(j=8;j<40;j++)
  {
   // Columns 6 and 7 take column 39, and columns 40 and 41 take column 8, so the left margin
   // repeats the right edge and the right margin the left edge.
   map[6][j]=map[39][j];
   map[7][j]=map[39][j];
   map[40][j]=map[8][j];
   map[41][j]=map[8][j];
  }

  //セット完了
  param.stageDisp=50;
  //1人プレイなら、使わない方のプレイヤーを休ませる
  if(param.typePlay==2) {param.player1.clear();param.state1.stock=-1;}
  if(param.typePlay==1) {param.player2.clear();param.state2.stock=-1;}

  //一旦メモリをクリーンにするよう要望したつもりのGCです
  System.gc();

  //セットが成功したことを返す
  return true;
 }

 //--------------------------------------------------------
 //ファイルを読み込んでbyteデータとして返すメソッド
 //--------------------------------------------------------
 public static byte[] getFileData(URL url,String fileName) 
 {
  //バッファクリア
  byte[] buffer;
  // The buffer grows 8 KB at a time, and each read asks for up to 8 KB at offset f.
  buffer = new byte[8*1024];

  //URLを開いてデータを読み込む
  int f=0;
  try (InputStream in = new URL(url,fileName).openStream())
  {
   for(;;)
   {
    // Growth happens whenever fewer than 8 KB are free, so the read at offset f never overruns the
    // buffer.
    if (f + 8*1024 > buffer.length)
    {
    	byte[] nbuffer;
    	nbuffer = new byte[buffer.length + 8*1024]; //バッファが溢れるので拡張
     for(int i=0;i<f;i++) nbuffer[i] = buffer[i];
     buffer = nbuffer;
    }
    int len = in.read(buffer, f, 8*1024);
    if (len > 0) f += len;
    // A return of -1 at end of stream stops the loop, and the try block then closes the stream.
    if (len <= 0) break;
   }
  }
  catch (IOException error)
  { //エラーイベントにトラップ
   System.out.println("Can't open URL "+fileName);
   // Any open or read failure yields null rather than a partial array.
   return null;
  }

  //読み込んだファイルサイズ分だけのサイズの領域を新規確保してデータコピー
  byte[] ndata;
  // Only the f bytes read are copied, so an empty resource gives a zero-length array.
  ndata = new byte[f];
  for(int i=0;i<f;i++) ndata[i] = buffer[i];
  
  //byteデータとして返す
  return ndata;
 }
}
