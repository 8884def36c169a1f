/*
 * Coordinates the guns every tick: each gun first updates its virtual bullets, then, once the real
 * gun is nearly cool, the chosen gun computes a firing angle that the gun turns toward, and when
 * that turn has finished and the fire time has come a real bullet is fired. Until aiming starts,
 * the gun simply tracks the target's current bearing. isAiming links the two phases: it is set
 * when an angle is taken and cleared after a successful shot. nextFireTime holds back both aiming
 * and firing when energy is low.
 */
package cx.lolita.gun;

import cx.lolita.Equipment;
import cx.lolita.InfoBoard;

import robocode.Bullet;

/*
 * 负责选择一枪进行瞄准并开枪
 * 计算瞄准角度，并让炮转向
 * 决定 开枪时机
 */
public class GunManager extends Equipment{
	private VirtualGun [] guns;   //所有的枪
	private int fightingGunIndex; //要用来瞄准的那只枪
	private boolean isAiming;
    private double shootHeading;
	/**
	 * Earliest tick at which aiming and firing may happen; 0 means no delay.
	 */
	private long nextFireTime;

	/*
	 * 初始化，每轮开始时调用
	 */
	public void init() {
		for (int i = 0; i < guns.length; i++)
			guns[i].init();
		isAiming = false;
		nextFireTime = 0;
	}

	/*
	 * 每一步都调用
	 */
	public void work() {
		for(int i=0;i<guns.length;i++)
			guns[i].work();//让所有枪计算角度
		// Firing is checked before re-aiming so the bullet leaves along the angle the gun has
		// already turned to, before shootHeading is recomputed.
		if(isAimCompleted()){//瞄准完毕，可以开枪了
			fire();//开枪
			selectFightGun();//帮助瞄准的那只枪
		}
		if(isReadyToAim()){//可以开始瞄准
			guns[fightingGunIndex].doGun();//用帮助瞄准的那只枪来瞄准
			shootHeading=guns[fightingGunIndex].getHeading();//把帮助瞄准那只枪计算的瞄准角度拿过来

			// When a shot is at most one tick away, the guns not chosen also compute their angles,
			// so each has a fresh wave for virtualFire.
			if(isCanFireNextFrame()){
			for(int i=0;i<guns.length;i++)	//如果下一帧就可以开枪
				if(i!=fightingGunIndex)
					guns[i].doGun();	//让不帮助瞄准的枪也可以开火
			}
		    isAiming=true;//开始瞄准的标记
		} else {	
				headOnTarget();//对准肇事者
		}

        // 再检测一次危险目标
		if(getGunHeat()> 10&&getGunHeat() <= 12){//冷却过程中，防止被阴
           board.chooseTarget();
		   board.dangerouseTarget();
		}

	   turnGun();//向目标方向开始转动
		}





	private final void turnGun() {
            operator.turnGunTo(shootHeading);
	}

	private final void fire() {
		// Below 0.3 energy and beyond 150 pixels the shot is skipped, and firing is retried 6
		// ticks later.
		if(robot.getEnergy()<0.3&&board.getTargetDistance()>150){
		nextFireTime=robot.getTime()+6;
		return;
		}
		
		Bullet b = guns[fightingGunIndex].fire();	//用帮助瞄准的那只枪开火
		if (b != null) {		
			board.onFire(board.getTargetName(), b);	//记录并模拟所有枪的开火
			for(int i=0;i<guns.length;i++)
				guns[i].virtualFire();
			isAiming = false;	//置为未瞄准状态
			// After a shot made below 1.3 energy, the next one waits 45 ticks; otherwise there is
			// no delay.
			if(robot.getEnergy()<1.3)
				nextFireTime = robot.getTime() + 45;//设置下一次开枪应该在45步以后
			else
				nextFireTime =0;
		}
	}

	/*
	 * 选择帮助瞄准的那只枪
	 */
	private final void selectFightGun() {
		for (int i = 0; i < guns.length; i++) {
				// Each gun is scored by its best hit ratio at powers up to the target's analysed
				// power; a tie keeps the current gun.
				if (guns[i].getBestHitRatio(board.getTarget().analysePower()) > guns[fightingGunIndex].getBestHitRatio(board.getTarget().analysePower())) {	
					fightingGunIndex = i;		
					robot.out.print("distance index : "+board.getLastRangeIndex()+' ');
					if (i == 0) {
						robot.out.println("Change Gun to -> PM Gun."+ "      time : " + robot.getTime());
					} else {
						robot.out.println("Change Gun to -> Statist Gun."+ " time : " + robot.getTime());
					}
                    
					robot.out.print("Statis hit ratio : "+
					guns[0].getBestHitRatio(board.getTarget().analysePower())+"|");
					robot.out.println("PM hit ratio : "+
						guns[1].getBestHitRatio(board.getTarget().analysePower()));
				}
			}
		}

	/*
	 * 对准肇事者
	 */
	private final void headOnTarget() {
		
			shootHeading = board.getTargetAngle();	
		}
	
	/*
	 * 方法，是否已瞄准完毕，可以开枪了？
	 */

	public boolean isAimCompleted() {
		boolean aimed = false;
		// A remaining turn of exactly 0 means the turn issued by turnGun has finished.
		if (isAiming && robot.getGunTurnRemaining() == 0 && robot.getTime() >= nextFireTime)
			aimed = true;
		return aimed;
	}
	
	/*
	 * 方法，是否可以开始瞄准下一发子弹了？
	 */
	public boolean isReadyToAim() {
		boolean ready=false;
		// Aiming starts up to 4 ticks early to give the gun time to turn, e.g. with nextFireTime
		// 50, aiming may start from tick 46.
		if(getGunHeat() <= 4){
			if(robot.getTime()>=nextFireTime-4)
				ready=true;
		}
		return ready;
	}
    
	public boolean isCanFireNextFrame(){
		boolean can= false;
		if(getGunHeat() <= 1){
			if(robot.getTime()>= nextFireTime -1)
				can=true;
		}
		return can;
	}	
    /*
     *　方法，获得目前的枪热
     */
	public double getGunHeat(){
		// Heat divided by cooling rate gives the ticks left until the gun can fire, e.g. 1.6 / 0.1
		// = 16.
		return robot.getGunHeat() / robot.getGunCoolingRate();
	}

	/*
	 * 方法，设置下次开枪时机
	 */
	public void setNextFireTime(long time){
		this.nextFireTime=time;
	};
	
	/**
	 * Only the first gun's table is read and written here.
	 */
	public float[][][] getPowerRatios() {
		return guns[0].getPowerRatios();
	}
	
	public void setPowerRatios(float[][][] ratios) {
		guns[0].setPowerRatios(ratios);
	}
	
	public void printRatios() {
		for (int i = 0; i < guns.length; i++) {
			guns[i].printRatios();
		}
	}
	
	private final void initFields() {
		isAiming = false;
		nextFireTime = 0;
	}
	
	public GunManager(InfoBoard board) {
		super(board);
		initFields();
		guns = new VirtualGun[1];
		// A single gun is built, its kind chosen by whether the battle is melee.
		if (operator.isMeleeBattle()) {
			guns[0] = new MeleeStatistGun(board);	    
		} else {
			guns[0] = new StatistGun(board);	    
		}
	}

}
