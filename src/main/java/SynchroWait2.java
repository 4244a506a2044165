/**
 * Runs a caller's Runnable on one thread while a second, highest-priority thread ticks every
 * interval milliseconds, incrementing count and setting bNotify. The main loop calls synchro() to
 * block until the next tick. start() must follow construction. stop() nulls both thread
 * references, which ends the tick loop and makes synchro() return at once.
 */
public class SynchroWait2 implements Runnable {

 private volatile Thread mainThread;
 private volatile Thread syncThread;

 private volatile Runnable parent;
 private volatile int interval; //画面更新する間隔（ミリ秒単位）
 public volatile int count;
 public volatile boolean bNotify;

 //--------------------------------------------
 //●同期時間インターバルwaitのコンストラクタメソッド
 //
 //画面の更新間隔を指定して、SynchroWait2オブジェクトを構築します。
 //コンストラクタメソッドを呼び出しただけでは時計は動かないので start() で動かしてください。
 //また、一定間隔起こして欲しいときには synchro() を一定間隔で呼び出すようにしてください。
 //
 // 引数(Runnable obj)      [i] メインスレッドで実行する親の指定
 // 引数(int interval)      [i] 画面更新間隔(ミリ秒単位)
 //--------------------------------------------
 public SynchroWait2(Runnable obj,int interval0) {
  interval = interval0;
  parent=obj;
  mainThread=null;
  syncThread=null;
 }

 //時計を動かす。mainThreadとsyncThreadを作成する。
 public void start(){
  // Both threads run this object's run(), which tells them apart by comparing against these
  // fields, so the fields are set before either thread starts.
  mainThread=new Thread(this);
  syncThread=new Thread(this);
  //スレッドの優先順位。syncThreadが重要
  try{
   // Priority changes may be refused; the exceptions are swallowed and both threads start anyway.
   mainThread.setPriority(mainThread.getPriority()-1);
   syncThread.setPriority(Thread.MAX_PRIORITY);
   System.out.println("MainThread-Priority "+mainThread.getPriority());
   System.out.println("SyncThread-Priority "+syncThread.getPriority());
  }
  catch(SecurityException e){}
  catch(IllegalArgumentException e){}

  mainThread.start();
  syncThread.start();
 }
 //時計を止める。同期からの関連スレッドを除去する。
 public
 synchronized void stop(){
  // After this, isRunning() reports false and the tick loop exits at its next check.
  mainThread=null;
  syncThread=null;
  notifyAll();
 }

 //---------------------------------------------
 //いわゆる画面更新の維持かかるマルチスレッド制御を一手に引き受けるメソッド
 //
 //このメソッドはThreadから呼び出され実行されるので、使うべきかどうか要チェック
 //内部ではparent(親)に登録されたrun()メソッドとThread上で並行して疑似的に同期を取る
 //---------------------------------------------
 public void run(){
  Thread cur=Thread.currentThread();

  //MainThreadであれば親のrun()メソッドを実行
  if(cur==mainThread){
   parent.run();
  }

  //SyncThreadであれば親のrun()メソッドと並行して同期処理
  if(cur==syncThread){
   for(;;){
    try{
     // This check is repeated on every pass so that stop() ends the loop, but the last sleep can
     // still delay exit by up to one interval.
     if(cur==syncThread){
      count++; //カウントを1進める
      bNotify=true; //表示更新フラグをONにする
      Thread.sleep(interval); //指定ミリ秒スリープする
     }
     else break;
    }
    catch(InterruptedException e){}
   }
  }
 }

 //同期時間インターバルwaitの現在状態を返す
 public boolean
  isRunning(){
  // Returns true only on the main thread, and only before stop().
  if(Thread.currentThread()==mainThread) return true;
  return false;
 }

 //同期時間インターバルwaitの画面更新間隔タイムを返す
 public int
  getSynchroTime(){
  return interval;
 }

 public void setSynchroTime(int interval0) {
  // The tick thread picks up a new interval at its next sleep.
  interval = interval0;
 }

 //---------------------------------------------
 //同期時間インターバルwaitの画面更新を待って一旦スリープする
 //
 //タイムラグが発生するのでなるべく使わない方がいい。
 //処理の順序をそろえるための目安として使うようなものであって
 //synchroメソッドで十分ならそちらの方が処理速度的にお勧めできる
 //---------------------------------------------
 public void sleep() {
  try {
   // Sleeps a full interval no matter where the tick cycle is.
   Thread.sleep(interval);
  }
  catch (java.lang.InterruptedException e) {}
 }
 //---------------------------------------------
 //同期時間インターバルwaitの画面更新を待つ
 //
 // synchro()を呼び出すと、次の同期タイミングが来るまで、画面更新を待ち続ける
 //---------------------------------------------
 public void synchro() {
  try {
   // The flag is cleared first, so only a tick after this call wakes the caller; with an interval
   // of 20 it waits up to about 20 ms, polling every 1 ms. Calls from any thread other than
   // mainThread return at once.
   bNotify=false;
   for(;;){
    if(Thread.currentThread()!=mainThread) break;
    if(bNotify) break;
    Thread.sleep(1);
   }
  }
  catch (java.lang.InterruptedException e) {}
 }
}
